/*
 * Binds a list of showtime models to RecyclerView rows, each showing a movie banner, title,
 * language, runtime, rating icon, trailer button and booking buttons grouped by experience. The
 * constructor sizes the banner from the screen width once, and onCreateViewHolder records the
 * parent view, whose context later inflates the session rows. Each bind sends a Tealium impression
 * for the movie and rebuilds the row's session buttons. Sessions whose time starts 00: to 03: go
 * into a separate post-midnight group, unless the caller's flag and the current time turn that
 * split off. Attaching a row queues a Firebase item-list event keyed by the slug set during
 * binding, and poster, trailer and session clicks go to the MovieClickListener.
 */
package com.dalnevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.Application;
import com.dalnevia.Language;
import com.dalnevia.R;
import com.dalnevia.auth0.PresentationType;
import com.dalnevia.data.FirebaseTrackingProvider;
import com.dalnevia.data.Id;
import com.dalnevia.data.MovieProvider;
import com.dalnevia.models.Classification;
import com.dalnevia.models.Experience;
import com.dalnevia.models.Session;
import com.dalnevia.models.ShowtimeFragmentModel;
import com.dalnevia.models.firebaseTracking.FirebaseTracking;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingEvent;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingItem;
import com.dalnevia.models.movie.ExperienceSessionModel;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.models.movie.MovieBannerModel;
import com.dalnevia.tealium.EventName;
import com.dalnevia.tealium.Key;
import com.dalnevia.tealium.Properties;
import com.dalnevia.tealium.TealiumManager;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DateUtils;
import com.dalnevia.utils.EventQueueManager;
import com.dalnevia.utils.Image;
import com.dalnevia.utils.SessionButtonFactory;

import java.util.List;

public class ShowtimesAdapter extends RecyclerView.Adapter<ShowtimesAdapter.ShowtimeViewHolder>{

    /**
     * Width-to-height ratio of a banner; getBannerHeight divides the screen width by it.
     */
    private static final double BANNER_RATIO = 2.866667f;

    private final List<ShowtimeFragmentModel> dataSet;
    /**
     * One LayoutParams instance shared by every row's header, built in the constructor and rebuilt
     * only if it is null.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Set by onCreateViewHolder and read by generateSessionButtons for its inflater; destroy
     * clears it.
     */
    private ViewGroup parentView;
    private final MovieClickListener listener;
    /**
     * Supplied by the caller and combined with the current time to decide whether post-midnight
     * sessions get their own group.
     */
    private final boolean isNow4amSelected;

    public ShowtimesAdapter(List<ShowtimeFragmentModel> dataSet, boolean isNow4amSelected, MovieClickListener listener) {
        this.isNow4amSelected = isNow4amSelected;
        this.listener = listener;
        this.dataSet = dataSet;
        this.generateLayoutParams();
    }

    /**
     * Height for a full-width banner: screen width in pixels divided by BANNER_RATIO, truncated.
     * On a 1080-pixel-wide screen, 1080 / 2.866667 ≈ 376.74, giving 376. It uses the application
     * context, not a view's.
     */
    private static int getBannerHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) Application.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return (int)(displayMetrics.widthPixels / BANNER_RATIO);
    }

    private void generateLayoutParams() {
        int bannerHeight = ShowtimesAdapter.getBannerHeight();
        this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
    }

    @NonNull
    @Override
    public ShowtimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept so that binding can inflate session rows from the parent's context.
        parentView = parent;

        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_movie, parent, false);

        return new ShowtimeViewHolder(rowView, listener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ShowtimeViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Nothing is queued when the provider has no VIEW_ITEM_LIST event. movieSlug was set by
        // onBindViewHolder, which runs before the row is attached.
        FirebaseTrackingEvent event = FirebaseTrackingProvider.shared().getEventforName(FirebaseTrackingProvider.Key.VIEW_ITEM_LIST.value);
        if(event != null) {
            List<FirebaseTrackingItem> items = FirebaseTrackingProvider.shared().getItemsforIdentifier(holder.movieSlug);
            EventQueueManager.instance().addEventToViewItemListQueue(new FirebaseTracking(event,items));
        }
    }

    /**
     * After this, a bind needs onCreateViewHolder to have run again, because
     * generateSessionButtons reads parentView for its inflater.
     */
    public void destroy() {
        parentView = null;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ShowtimeViewHolder holder, int position) {

        Context context = holder.posterImageView.getContext();

        MovieBannerModel movie = dataSet.get(position).getMovie();

        // Runs on every bind, so a row that is bound again after scrolling sends another
        // impression.
        impressionEvent(movie.getMovieId());

        // Stored on the holder for the Firebase event queued when the row is attached.
        holder.movieSlug = movie.getSlug();

        // set the movie title
        holder.titleTextView.setText(movie.getTitle());

        // load the Movie Poster
        Image.lazyload(movie.getBannerUrl(), holder.posterImageView, R.drawable.placeholder_banner);

        // Gives the header the shared full-width, banner-height params.
        this.setCustomLayoutParams(holder.movieHeaderRelativeLayout);

        holder.languageTextView.setText(movie.getLanguage());
        holder.runtimeTextView.setText(context.getString(R.string.movie_runtime_suffix, movie.getRuntime()));

        holder.setupPlay(movie.getTrailerUrl(), movie);

        // With no classification the icon is hidden, so a recycled row does not show the previous
        // movie's icon.
        Classification classification = movie.getClassification();
        holder.classificationIconImageView.setVisibility(classification != null ? View.VISIBLE : View.GONE);
        if(classification != null) {
            Image.lazyload(classification.getImageUrl(), holder.classificationIconImageView, R.drawable.placeholder_classification);
        }

        // Stays hidden unless generateSessionButtons adds at least one experience, so a movie with
        // no experiences shows no session area.
        holder.sessionsGroup.setVisibility(View.GONE);

        this.generateSessionButtons(holder, context, position);
    }

    private void setCustomLayoutParams(View view) {
        // Only a null params triggers a rebuild from the current screen width.
        if(null == this.params) {
            this.generateLayoutParams();
        }
        if(null != this.params) {
            view.setLayoutParams(this.params);
        }
    }

    /**
     * Looks the movie up by id in the current locale and sends no event if the provider returns
     * nothing. The tracked values come from that fetched Movie, not from the banner model.
     */
    private void impressionEvent(String id) {
        Movie movie = MovieProvider.fetch(AppSettings.getLocale(), Id.of(id));
        if(movie != null) {
            TealiumManager.Companion.getShared()
                    .trackEvent(EventName.MOVIE_IMPRESSION, Properties.collection()
                            .add(Key.MOVIE_NAME, movie.getTitle())
                            .add(Key.MOVIE_LANGUAGE, movie.getLanguage())
                            .add(Key.LANGUAGE, AppSettings.getLanguage())
                            .add(Key.REGION, AppSettings.getRegion())
                            .add(Key.MOVIE_GENRE, movie.getGenre())
                            .add(Key.APP_SECTION, "movies")
                            .add(Key.MOVIE_CAST, movie.getCast())
                            .finalise()
                    );
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void generateSessionButtons(@NonNull ShowtimeViewHolder holder, Context context, int position) {
        if(null != this.dataSet) {
            List<ExperienceSessionModel> experienceSessions = this.dataSet.get(position).getExperienceSessions();

            // A recycled holder still holds the previous movie's groups, so they are cleared
            // before rebuilding.
            holder.sessionsGroup.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(this.parentView.getContext());

            for (ExperienceSessionModel experienceSession : experienceSessions) {

                Experience experience = experienceSession.getExperience();
                // Each experience gets a main group and a post-midnight group, and the second is
                // added to the row only when at least one session falls into it.
                ViewGroup experienceLayout = (ViewGroup) layoutInflater.inflate(R.layout.row_sessions_group, holder.sessionsGroup, false);
                experienceLayout.setVisibility(View.VISIBLE);

                ViewGroup midnightLayout = (ViewGroup) layoutInflater.inflate(R.layout.row_midnight_sessions_group, holder.sessionsGroup, false);
                midnightLayout.setVisibility(View.VISIBLE);

                TextView experienceLabel = experienceLayout.findViewById(R.id.row_sessions_group_experience);
                experienceLabel.setText(experience.getName());

                TextView experienceTooltip = experienceLayout.findViewById(R.id.experience_info_button);
                // INVISIBLE keeps the button's space in the layout. When information exists, a tap
                // triggers the long click that shows the tooltip.
                if (experience.getInformation() == null) {
                    experienceTooltip.setVisibility(View.INVISIBLE);
                } else {
                    experienceTooltip.setVisibility(View.VISIBLE);
                    experienceTooltip.setTooltipText(experience.getInformation());
                    experienceTooltip.setOnClickListener((view) -> experienceTooltip.performLongClick());
                }

                ViewGroup sessionsLayout = experienceLayout.findViewById(R.id.row_sessions_group_sessions);
                ViewGroup sessionsLayoutPostMidnight = midnightLayout.findViewById(R.id.row_sessions_group_sessions_post_midnight);

                if(Language.rtl()) {
                    sessionsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    sessionsLayoutPostMidnight.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }

                boolean hasPostMidnight = false;
                // When true, every session goes to the main group whatever its time.
                boolean hideMidnightSessions = DateUtils.isBeforePseudoMidnight(AppSettings.MIDNIGHT_HOUR_OFFSET) && isNow4amSelected;
                // Each prefix is matched anywhere in the display time. For example, "01:30"
                // contains "01:" and goes to the post-midnight group, while "21:00" matches none
                // and stays in the main group.
                String[] midnightHours = {"00:", "01:", "02:", "03:"};

                for(Session session : experienceSession.getSessions()) {
                    boolean isPostMidnight = false;

                    if (!hideMidnightSessions) {
                        for (String midnightHour : midnightHours) {
                            if (session.getDisplayTime().contains(midnightHour)) {
                                sessionsLayoutPostMidnight.addView(SessionButtonFactory.sessionButton(session, context, layoutInflater, sessionsLayoutPostMidnight,
                                        (btn, url) -> {
                                            // Each lambda captures its own session, so the button
                                            // books that session's id.
                                            this.listener.bookingClicked(url, session.getSessionId(), context.getString(R.string.booking_navbar_title), PresentationType.BOOKING);
                                        }
                                ));
                                isPostMidnight = true;
                                hasPostMidnight = true;
                            }
                        }
                    }

                    if (!isPostMidnight) {
                        sessionsLayout.addView(SessionButtonFactory.sessionButton(session, context, layoutInflater, sessionsLayout,
                                (btn, url) -> {
                                    this.listener.bookingClicked(url, session.getSessionId(), context.getString(R.string.booking_navbar_title), PresentationType.BOOKING);
                                }));
                    }
                }

                if(hasPostMidnight) {
                    // When a post-midnight group follows, the main group loses its bottom padding
                    // and the midnight group is added directly after it.
                    experienceLayout.setPadding(experienceLayout.getPaddingLeft(), experienceLayout.getPaddingTop(), experienceLayout.getPaddingRight(), 0);
                    holder.sessionsGroup.addView(experienceLayout);
                    holder.sessionsGroup.addView(midnightLayout);
                } else {
                    holder.sessionsGroup.addView(experienceLayout);
                }

                holder.sessionsGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Holds the row's views, looked up once, and the slug of the movie last bound.
     */
    public static class ShowtimeViewHolder extends RecyclerView.ViewHolder {
        private final MovieClickListener listener;
        private String movieSlug;

        private final ViewGroup movieHeaderRelativeLayout;
        private final TextView titleTextView, languageTextView, runtimeTextView;
        private final ImageView posterImageView;
        private final ImageView playTrailerImageView;
        private final ImageView classificationIconImageView;
        private final ViewGroup sessionsGroup;

        public ShowtimeViewHolder(View itemView, MovieClickListener listener) {
            super(itemView);

            this.listener = listener;

            this.movieHeaderRelativeLayout = itemView.findViewById(R.id.row_movie_header);
            this.titleTextView = itemView.findViewById(R.id.row_movie_title);
            this.languageTextView = itemView.findViewById(R.id.row_movie_language);
            this.runtimeTextView = itemView.findViewById(R.id.row_movie_runtime);
            this.posterImageView = itemView.findViewById(R.id.row_movie_image);
            this.playTrailerImageView = itemView.findViewById(R.id.row_movie_play_icon);
            this.classificationIconImageView = itemView.findViewById(R.id.row_movie_classification_icon);
            this.sessionsGroup = itemView.findViewById(R.id.row_movie_sessions);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void setupPlay(String trailerUrl, MovieBannerModel movie) {
            // A row layout without the play icon skips the trailer setup.
            if(playTrailerImageView != null) {
                // A null or empty URL hides the icon, which also clears visibility left over from
                // a movie bound earlier.
                if(trailerUrl != null && !trailerUrl.isEmpty()) {
                    playTrailerImageView.setVisibility(View.VISIBLE);
                    playTrailerImageView.setOnClickListener(v -> this.listener.trailerClicked(movie.getMovieId()));
                } else {
                    playTrailerImageView.setVisibility(View.GONE);
                }
            }
            // The position is read at click time, so it reflects the row's current place in the
            // adapter rather than the position it was bound at.
            posterImageView.setOnClickListener(v -> this.listener.posterClicked(getBindingAdapterPosition(), movie));
        }
    }
}
