/*
 * Shows a movie's sessions in a RecyclerView, with one row per experience, under cinema headers
 * when the models come from more than one cinema. The constructor sorts the models by cinema name
 * and flattens them into a fixed list of ListEntry items. Each entry's type picks both the layout
 * in onCreateViewHolder and the branch in onBindViewHolder through its enum ordinal. Once
 * DateUtils.isBeforePseudoMidnight reports false, an experience with a session in hours 00 to 04
 * also gets a second row holding only those sessions, and its ordinary row leaves them out. Button
 * taps go to the listener with the booking title and the BOOKING presentation type.
 */
package com.dalnevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.Language;
import com.dalnevia.R;
import com.dalnevia.auth0.PresentationType;
import com.dalnevia.models.Experience;
import com.dalnevia.models.Session;
import com.dalnevia.models.movie.ExperienceSessionModel;
import com.dalnevia.models.movie.MovieFragmentModel;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DateUtils;
import com.dalnevia.utils.SessionButtonFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class MovieSessionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each constant's ordinal is used as the RecyclerView view type, so getItemViewType and
     * onCreateViewHolder agree whatever order the constants are in.
     */
    private enum EntryType {
        TYPE_SECTION,
        TYPE_ROW,
        TYPE_POSTMIDNIGHT
    }

    /**
     * Filled only by the constructor and already in display order, so RecyclerView position n is
     * entriesList.get(n).
     */
    private final List<ListEntry> entriesList = new ArrayList<>();
    /**
     * Read at bind time: when it is set and the day is still before pseudo-midnight, every
     * session, including those in hours 00 to 04, goes into the ordinary row.
     */
    private final boolean isNow4amSelected;
    private final MovieSessionsAdapterListener listener;

    public MovieSessionsAdapter(
        final List<MovieFragmentModel> movies,
        final boolean isNow4amSelected,
        final MovieSessionsAdapterListener listener) {
        // Cinemas are counted once by id, so headers show only when the models span two or more
        // cinemas.
        final int distinctCinemasCount = movies
            .stream()
            .sorted(Comparator.comparing(model -> model.getCinema().getName()))
            .map(model -> model.getCinema().getId())
            .distinct()
            .collect(Collectors.toList())
            .size();
        // An empty list or a single cinema gives a count of 0 or 1, so no header entries are
        // created.
        final Boolean shouldShowSectionHeaders = distinctCinemasCount > 1;

        this.isNow4amSelected = isNow4amSelected;
        this.listener = listener;

        // Uses the same cinema-name order as the count above, and each model adds its header (when
        // shown) followed by its experience rows, so a model's entries stay together.
        for (final MovieFragmentModel movie : movies
            .stream()
            .sorted(Comparator.comparing(model -> model.getCinema().getName()))
            .collect(Collectors.toList())) {
            if (shouldShowSectionHeaders) {
                final ListEntry entry = new ListEntry();
                entry.rowType = EntryType.TYPE_SECTION;
                entry.sectionTitle = movie.getCinema().getName().toUpperCase();

                entriesList.add(entry);
            }

            // The label lets the inner session loop jump straight to the next experience once a
            // post-midnight row has been added.
            experiences:
            for (final ExperienceSessionModel model : movie.getExperienceSessions()) {
                final List<Session> sessions = model.getSessions();

                // Asked again for each experience while the list is built, and a post-midnight row
                // is only created when this reports false.
                final boolean isTodayBeforeMidnight = DateUtils.isBeforePseudoMidnight(AppSettings.MIDNIGHT_HOUR_OFFSET);
                final ListEntry entry = new ListEntry();
                entry.rowType = EntryType.TYPE_ROW;
                entry.experience = model.getExperience();
                entry.sessions = sessions;

                entriesList.add(entry);

                // Example: after pseudo-midnight, sessions at 22:30 and 01:15 give a TYPE_ROW
                // entry followed by a TYPE_POSTMIDNIGHT entry. Both hold the full session list,
                // and the row holder decides which sessions each one shows.
                if (!isTodayBeforeMidnight) {
                    // Substring match; in HH:MM form only an hour is followed by a colon, so a
                    // time like "10:04" does not match.
                    final String[] midnightHours = { "00:", "01:", "02:", "03:", "04:" };
                    for (final Session session : sessions) {
                        for (final String midnightHour : midnightHours) {
                            if (session.getDisplayTime().contains(midnightHour)) {
                                final ListEntry postMidnightEntry = new ListEntry();
                                postMidnightEntry.rowType = EntryType.TYPE_POSTMIDNIGHT;
                                postMidnightEntry.experience = model.getExperience();
                                postMidnightEntry.sessions = sessions;

                                entriesList.add(postMidnightEntry);
                                // At most one post-midnight row per experience
                                continue experiences;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // viewType is an EntryType ordinal from getItemViewType, and any type that is neither
        // section nor row gets the post-midnight layout.
        if (viewType == EntryType.TYPE_SECTION.ordinal()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_section_textview, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == EntryType.TYPE_ROW.ordinal()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sessions_group, parent, false);
            return new RowViewHolder(view, false, listener);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_midnight_sessions_group, parent, false);
            return new RowViewHolder(view, true, listener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ListEntry entry = entriesList.get(position);

        // The holder was created for this position's view type, so each cast matches the entry's
        // type.
        switch (entry.rowType) {
            case TYPE_SECTION:
                ((SectionViewHolder) holder).cinemaTextView.setText(entry.sectionTitle);
                break;
            case TYPE_ROW:
                ((RowViewHolder) holder).bindViewHolder(entry, false);
                break;
            case TYPE_POSTMIDNIGHT:
                ((RowViewHolder) holder).bindViewHolder(entry, true);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return entriesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return entriesList.get(position).rowType.ordinal();
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView cinemaTextView;

        public SectionViewHolder(@NonNull final View view) {
            super(view);

            cinemaTextView = view.findViewById(R.id.row_cinema_section);
        }
    }

    /**
     * Not static, because bindViewHolder reads the adapter's isNow4amSelected. Only the views of
     * its own row kind are looked up, and the others stay null.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final MovieSessionsAdapterListener listener;
        @Nullable
        private ViewGroup postMidnightSessionsViewGroup;
        @Nullable
        private ViewGroup sessionsButtonsGroup;
        @Nullable
        private TextView experienceTextView;
        @Nullable
        private TextView experienceInfoButton;

        public RowViewHolder(@NonNull final View view, final Boolean isPostMidnightRow, @NonNull final MovieSessionsAdapterListener listener) {
            super(view);

            this.listener = listener;

            // A post-midnight holder keeps only its sessions group, so its experience name and
            // info button stay null, and the info-button setup in bindViewHolder is skipped.
            if (isPostMidnightRow) {
                postMidnightSessionsViewGroup = view.findViewById(R.id.row_sessions_group_sessions_post_midnight);
            } else {
                experienceTextView = view.findViewById(R.id.row_sessions_group_experience);
                experienceInfoButton = view.findViewById(R.id.experience_info_button);
                sessionsButtonsGroup = view.findViewById(R.id.row_sessions_group_sessions);
            }

            // Right-to-left languages flip only the button container, so the session buttons flow
            // from the right.
            if (Language.rtl()) {
                if (isPostMidnightRow) {
                    postMidnightSessionsViewGroup.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    sessionsButtonsGroup.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }
        }

        /**
         * isPostMidnightRow must match the flag the holder was created with, or the context
         * lookup dereferences a null view.
         */
        public void bindViewHolder(@NonNull final ListEntry entry, final Boolean isPostMidnightRow) {
            @NonNull
            final Context context;
            if (!isPostMidnightRow) {
                context = experienceTextView.getContext();
                if (experienceTextView != null && entry.experience != null) {
                    experienceTextView.setText(entry.experience.getName());
                }
            } else {
                context = postMidnightSessionsViewGroup.getContext();
            }

            // A recycled holder still has the buttons of the entry it showed before, so they are
            // removed before this entry's buttons are added.
            final LayoutInflater inflater = LayoutInflater.from(context);
            (isPostMidnightRow ? postMidnightSessionsViewGroup : sessionsButtonsGroup).removeAllViews();

            // With null sessions the group stays empty after the removeAllViews above.
            if (entry.sessions != null) {
                final String[] midnightHours = { "00:", "01:", "02:", "03:", "04:" };
                final boolean isTodayBeforeMidnight = DateUtils.isBeforePseudoMidnight(AppSettings.MIDNIGHT_HOUR_OFFSET);

                for (final Session session : entry.sessions) {
                    boolean isPostMidnightSession = false;
                    // Before pseudo-midnight with the 4am option selected, no session counts as
                    // post-midnight. An ordinary row then shows all sessions, and a post-midnight
                    // row adds none.
                    if (isTodayBeforeMidnight && isNow4amSelected) {
                        isPostMidnightSession = false;
                    } else {
                        for (final String midnightHour : midnightHours) {
                            if (session.getDisplayTime().contains(midnightHour)) {
                                isPostMidnightSession = true;

                                // Matching sessions get buttons here only on the post-midnight
                                // row, and the ordinary row skips them below. Example: on an
                                // ordinary row after pseudo-midnight, 01:15 is left out while
                                // 22:30 gets a button.
                                if (isPostMidnightRow) {
                                    final View sessionButton = SessionButtonFactory.sessionButton(
                                        session,
                                        context,
                                        inflater,
                                        postMidnightSessionsViewGroup,
                                        (v, url) -> listener.sessionSelected(url,
                                            context.getString(R.string.booking_navbar_title),
                                            PresentationType.BOOKING));
                                    postMidnightSessionsViewGroup.addView(sessionButton);
                                }
                            }
                        }
                    }

                    // Only ordinary rows add buttons here, so a post-midnight row adds nothing for
                    // sessions outside hours 00 to 04.
                    if (!isPostMidnightSession && !isPostMidnightRow) {
                        final View sessionButton = SessionButtonFactory.sessionButton(
                            session,
                            context,
                            inflater,
                            sessionsButtonsGroup,
                            (v, url) -> listener.sessionSelected(url, context.getString(R.string.booking_navbar_title), PresentationType.BOOKING));
                        sessionsButtonsGroup.addView(sessionButton);
                    }
                }
            }

            // Null only on post-midnight holders. A tap shows the tooltip by triggering a long
            // click, and with no information the button is made invisible but still takes up its
            // space.
            if (experienceInfoButton != null) {
                if (entry.experience.getInformation() == null) {
                    experienceInfoButton.setVisibility(View.INVISIBLE);
                } else {
                    experienceInfoButton.setVisibility(View.VISIBLE);
                    experienceInfoButton.setTooltipText(entry.experience.getInformation());
                    experienceInfoButton.setOnClickListener(v -> experienceInfoButton.performLongClick());
                }
            }
        }
    }

    /**
     * One item of the flattened list, whose set fields depend on rowType: section entries carry
     * only the title, while row and post-midnight entries carry the experience and its full
     * session list.
     */
    private static class ListEntry {
        EntryType rowType;
        String sectionTitle;
        Experience experience;
        List<Session> sessions;
    }
}
