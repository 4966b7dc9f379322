/*
 * Shows a horizontal list of dates that have sessions for the current cinema and movie filters,
 * and reloads it when either filter changes. updateForCinema and updateForMovie store the new
 * filter and run Session.fetchAsyncAvailableDates on the io scheduler, handing the dates on the
 * main thread to the list and then to the caller's DatesUpdatedCallback. A date tapped in
 * DatesAdapter is forwarded to the callback set with setCallback and, unless
 * setShouldSaveDate(false) was called, stored through DataManager. onCreateView must have run
 * before results arrive, since the list code uses its views directly.
 */
package com.dalnevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.R;
import com.dalnevia.adapters.DatesAdapter;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.LocalisedCinema;
import com.dalnevia.models.Movie;
import com.dalnevia.models.Session;
import com.dalnevia.utils.CenterLayoutManager;
import com.dalnevia.utils.DateUtils;

import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DateSelectorFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private DatesAdapter adapter;
    private TextView emptyMessageView;

    /**
     * Null means no cinema filter; setSelectedCinema maps the all-cinemas sentinel to null.
     */
    private LocalisedCinema selectedCinema;
    private Movie selectedMovie;

    private DateSelectorCallback callback;
    private Subscription subscription;
    /**
     * When false, taps still reach the callback but the date is not stored in DataManager.
     */
    private Boolean shouldSaveDate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_date_selector, container, false);

        recyclerView = rootView.findViewById(R.id.date_selector_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        emptyMessageView = rootView.findViewById(R.id.date_selector_empty_message);

        return rootView;
    }

    /**
     * A null list changes nothing. If the new dates equal the adapter's (per
     * DateUtils.equalDateLists), the existing adapter and its selection are kept; otherwise a new
     * adapter replaces it.
     */
    private void setupRecyclerView(List<Date> dates) {
        if (dates == null) {
            return;
        }
        if (adapter != null) {
            if (DateUtils.equalDateLists(adapter.getDates(), dates)) {
                return;
            }
        }
        adapter = new DatesAdapter(dates, new DateSelectorCallback() {
            @Override
            public void dateSelected(Date date) {
                // Storing the date sits inside the callback check, so with no callback set a tap
                // is neither forwarded nor stored.
                if (callback != null) {
                    callback.dateSelected(date);
                    if (shouldSaveDate) {
                        DataManager.setSelectedDate(date);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Null until the first list of dates has built an adapter.
     */
    public Date getSelectedDate() {
        if (adapter != null) {
            return adapter.getSelectedDate();
        }
        return null;
    }

    public void setCallback(DateSelectorCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the filter without reloading; null is ignored and the all-cinemas sentinel clears the
     * filter.
     */
    public void setSelectedCinema(LocalisedCinema cinema) {
        if (cinema != null) {
            if (cinema == LocalisedCinema.ALL_CINEMAS_OPTION) {
                selectedCinema = null;
            } else {
                selectedCinema = cinema;
            }
        }
    }

    /**
     * Stores the cinema as given, without the sentinel mapping in setSelectedCinema; a null cinema
     * skips the fetch and the callback.
     */
    public void updateForCinema(LocalisedCinema selectedCinema, DatesUpdatedCallback callback) {
        if (selectedCinema != null) {
            this.selectedCinema = selectedCinema;
            updateDates(callback);
        }
    }

    public void updateForMovie(Movie movie, DatesUpdatedCallback callback) {
        if (movie != null) {
            this.selectedMovie = movie;
            updateDates(callback);
        }
    }

    private void updateDates(final DatesUpdatedCallback callback) {
        subscription = Session.fetchAsyncAvailableDates(selectedCinema, selectedMovie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Date>>() {
                    @Override
                    public void onCompleted() {
                        // Only this query's own subscription is released, not a newer one held
                        // in the field.
                        unsubscribe();
                    }

                    // An error leaves the list and empty message as they were and does not call
                    // the DatesUpdatedCallback.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Date> dates) {
                        // The list is rebuilt before the callback runs, so getSelectedDate inside
                        // the callback reads the new adapter.
                        updateDatesRecyclerView(dates);
                        if (callback != null) {
                            callback.datesUpdated(dates);
                        }
                    }
                });
    }

    private void updateDatesRecyclerView(List<Date> dates) {
        // An empty list shows the message and builds an adapter with no items; a null list shows
        // the message but leaves the old adapter in place.
        if (dates == null || dates.isEmpty()) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
        setupRecyclerView(dates);
    }

    public void setShouldSaveDate(Boolean shouldSaveDate) {
        this.shouldSaveDate = shouldSaveDate;
    }

    public void centreSelectedDate() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null || adapter == null ||
                getContext() == null) {
            return;
        }
        // The cast depends on the LinearLayoutManager set in onCreateView.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.SmoothScroller smoothScroller = new CenterLayoutManager.CenterSmoothScroller(recyclerView.getContext());
        // The target is the selected date's index in the adapter's list, which the smooth scroller
        // brings to the centre.
        smoothScroller.setTargetPosition(adapter.getDates().indexOf(getSelectedDate()));
        layoutManager.startSmoothScroll(smoothScroller);
    }

    public interface DateSelectorCallback {
        void dateSelected(Date date);
    }

    public interface DatesUpdatedCallback {
        void datesUpdated(List<Date> availableDates);
    }

    @Override
    public String getTitle(Context context) {
        // Returns an empty title whatever the context.
        return "";
    }
}
