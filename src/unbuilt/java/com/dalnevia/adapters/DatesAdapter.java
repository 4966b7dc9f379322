/*
 * Shows a sorted carousel of today's and future dates as selectable rows, with one row at a time
 * highlighted as selected. The constructor drops past dates, sorts the rest and picks the initial
 * selection: the date stored in DataManager if it is still listed, otherwise the earliest date.
 * Binding labels each row and, for the row holding selectedDate, simulates a click on it. A click
 * runs ViewHolder.onClick, which clears every other created holder through deselectOthers, records
 * selectedDate and notifies the callback. viewHoldersMap lets setSelectedDate send a selection
 * through that same click path.
 */
package com.dalnevia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.R;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.fragments.DateSelectorFragment;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DateUtils;
import com.dalnevia.utils.FontsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows the user to select a date (displays a carousel of available values)
 */
public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    public static final String DATE_FORMAT = "EEE dd MMM";
    private List<Date> dates;
    private HashMap<Date, ViewHolder> viewHoldersMap;
    private DateSelectorFragment.DateSelectorCallback callback;
    private Date selectedDate;
    private Set<ViewHolder> viewHolders;

    public DatesAdapter(List<Date> dates, DateSelectorFragment.DateSelectorCallback callback) {
        // removePastDates builds a new list, so the sort below reorders that copy and never the
        // caller's list.
        dates = removePastDates(dates);
        Collections.sort(dates);
        viewHoldersMap = new HashMap<>();
        this.dates = dates;
        this.callback = callback;
        this.viewHolders = new HashSet<>();

        // See if we can set the selected date
        Date selectedDate = DataManager.getSelectedDate();
        // Date.equals compares exact milliseconds, so a stored date with a different time of day
        // is not matched and the earliest date is used instead; with an empty list selectedDate
        // stays null.
        if (selectedDate != null && this.dates.contains(selectedDate)) {
            this.selectedDate = selectedDate;
        } else if(!this.dates.isEmpty()) {
            this.selectedDate = this.dates.get(0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_date, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, callback);
        // Every holder ever created is kept here, bound or not, so deselectOthers can clear the
        // highlight on all of them.
        viewHolders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Date d = dates.get(position);
        holder.date = d;

        Calendar c = Calendar.getInstance();
        c.setTime(d);

        // Tomorrow is judged against the current moment, so a row's label can change between
        // binds.
        boolean isInTomorrow = DateUtils.isInTomorrow(Calendar.getInstance(), c);

        String dateText;
        if (DateUtils.isDateToday(d)) {
            // While isBeforePseudoMidnight holds for the offset, labels shift by one: today's date
            // shows the midnight label and tomorrow's date shows the today label.
            if (DateUtils.isBeforePseudoMidnight(AppSettings.MIDNIGHT_HOUR_OFFSET)) {
                // is midnight
                dateText = holder.rootView.getContext().getString(R.string.date_label_midnight);
            } else {
                // is today
                dateText = holder.rootView.getContext().getString(R.string.date_label_today);
            }
        } else if (isInTomorrow) {
            // is tomorrow or midnight (before midnight)
            if (DateUtils.isBeforePseudoMidnight(AppSettings.MIDNIGHT_HOUR_OFFSET)) {
                // is midnight
                dateText = holder.rootView.getContext().getString(R.string.date_label_today);
            } else {
                // is tomorrow
                dateText = holder.rootView.getContext().getString(R.string.date_label_tomorrow);
            }
        } else {
            // Other dates use DATE_FORMAT in the default locale, for example a short weekday,
            // two-digit day and short month such as "Tue 05 Mar".
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            dateText = sdf.format(d);
        }

        holder.dateTextView.setText(dateText);

        // Holders are recycled, so each bind must set or clear the highlight. Calling onClick on
        // an unselected holder also fires the callback again for the same date.
        if (d.equals(selectedDate)) {
            // simulate a click for the currently selected date
            holder.onClick(null);
        } else {
            holder.deselect();
        }

        // Entries are never removed, so a date's entry can point at a holder that now shows
        // another date; setSelectedDate checks for this before clicking.
        viewHoldersMap.put(d, holder);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date date) {
        // Only dates whose row is bound and still shows them can be selected here; for an unbound
        // date, or one whose holder was recycled for another date, nothing happens and
        // selectedDate is left unchanged.
        if (dates != null && date != null && viewHoldersMap.containsKey(date)
                && date.equals(viewHoldersMap.get(date).date)) {
            ViewHolder viewHolder = viewHoldersMap.get(date);
            viewHolder.onClick(null);
        }
    }

    public List<Date> getDates() {
        return dates;
    }

    private List<Date> removePastDates(List<Date> dateList) {
        List<Date> modifiedList = new ArrayList<>();
        for (Date d : dateList) {
            // Order is kept; only dates that DateUtils reports as past are dropped.
            if (!DateUtils.isDateInThePast(d)) {
                modifiedList.add(d);
            }
        }
        return modifiedList;
    }

    private void deselectOthers(ViewHolder viewHolder) {
        for (ViewHolder v : viewHolders) {
            if (v != viewHolder) {
                v.deselect();
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Date date;
        public View rootView;
        public TextView dateTextView;
        public DateSelectorFragment.DateSelectorCallback callback;

        public ViewHolder(View itemView, DateSelectorFragment.DateSelectorCallback callback) {
            super(itemView);
            this.rootView = itemView;
            itemView.setOnClickListener(this);
            dateTextView = itemView.findViewById(R.id.row_date_text);
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // A click on a row that is already selected is ignored, so the callback fires only
            // when the selection changes.
            if (!rootView.isSelected()) {
                deselectOthers(this);
                FontsHelper.setTypefaceBold(dateTextView);
                DatesAdapter.this.selectedDate = date;
                // Because isSelected was false at this point, this always sets the row to
                // selected.
                rootView.setSelected(!rootView.isSelected());
                if (callback != null) {
                    callback.dateSelected(date);
                }
            }
        }

        /**
         * Restores the regular typeface and clears the selected state on both the row and its text
         * view.
         */
        public void deselect() {
            FontsHelper.setTypeface(dateTextView);
            rootView.setSelected(false);
            dateTextView.setSelected(false);
        }
    }
}
