/*
 * Shows the showtimes tab: a cinema selector and a date selector sit above a list of movies with
 * their sessions for the chosen cinema and date, plus an optional promotion banner and an empty
 * state that links to the coming-soon tab. Picking a cinema reloads the date selector, which then
 * rebuilds the list, and picking a date rebuilds the list directly; each rebuild runs an
 * asynchronous query off the main thread and fills the list on the main thread. While the data
 * manager runs a bulk update, a progress bar expands in and later collapses out, after which both
 * selectors are rebuilt. The progress animators and the runnables that play them are static, so
 * they are shared by every instance and hold whatever the most recently set-up fragment built.
 */
package com.dalnevia.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.R;
import com.dalnevia.activities.MovieActivity;
import com.dalnevia.activities.RootActivity;
import com.dalnevia.adapters.OnMovieClickListener;
import com.dalnevia.adapters.ShowtimesAdapter;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.Experience;
import com.dalnevia.models.LocalisedCinema;
import com.dalnevia.models.Message;
import com.dalnevia.models.Movie;
import com.dalnevia.models.Promotion;
import com.dalnevia.models.Session;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AnimatorUtils;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.FontsHelper;
import com.dalnevia.utils.GoogleTagManagerHelper;
import com.dalnevia.utils.Image;
import com.dalnevia.utils.VoxLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The What's On tab
 */

public class WhatsOnFragment extends BaseFragment{

    /**
     * Recreated on every updateView call, so callbacks always read the newest date selector
     * through this field.
     */
    private DateSelectorFragment dateSelectorFragment;
    /**
     * Created once per fragment instance and reattached on each updateView;
     * setupDateSelectorFragment reads its selection, so it must exist first.
     */
    private CinemaSelectorFragment cinemaSelectorFragment;
    private RecyclerView recyclerView;
    /**
     * Holds the subscription of the most recent list query only; each setupRecyclerView call
     * overwrites it.
     */
    private Subscription subscription;
    private View rootView;
    /**
     * Built by createExpandRevealRunnable and played on the UI thread when a bulk update starts.
     */
    private static Runnable expandRevealRunnable;
    private static Runnable collapseFadeRunnable;

    /**
     * Reveal and fade are built as soon as the progress view is set up; expand and collapse stay
     * null until its first layout pass reports a height.
     */
    private static Animator fadeAnimator;
    private static Animator revealAnimator;
    private static Animator expandAnimator;
    private static Animator collapseAnimator;
    /**
     * Assigned in setupProgressView, so it is null until that runs and must not be registered
     * before then.
     */
    private DataManager.BulkUpdateObserver bulkUpdateObserver;
    private TextView emptyResultsMessageView;
    private Button emptyResultsButton;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.showtimes_navbar_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Locale locale = AppSettings.getLocale();
        VoxLog.log(locale.toString());

        // Setup analytics
        if (AppSettings.isInitialSetupCompleted()) {
            // Analytics are only sent once initial setup is complete, so the screen is not logged
            // during first-run setup.
            trackActivity();
        }

        // Set last selected cinema to the first cinema in the list
        // as a fallback in the case that none have been selected
        LocalisedCinema lastSelectedCinema = AppSettings.getLastSelectedCinema(false);
        if (lastSelectedCinema == null &&
                LocalisedCinema.fetchAll() != null &&
                LocalisedCinema.fetchAll().size() > 0) {
            AppSettings.setLastSelectedCinema(LocalisedCinema.fetchAll().get(0), false);
        }

        rootView = inflater.inflate(R.layout.fragment_showtimes,
                container, false);

        FontsHelper.setupTextViewFont(getActivity(), rootView);

        emptyResultsMessageView = rootView.findViewById(R.id.whatson_empty_message);
        emptyResultsButton = rootView.findViewById(R.id.whatson_empty_button);
        emptyResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToComingSoon();
            }
        });
        // Does nothing until initial setup is complete; onResume and the end of each bulk update
        // call it again to build the selectors.
        updateView();

        // Progress view
        createExpandRevealRunnable();
        // Both runnables must exist before any bulk update callback fires, because the observer
        // skips the animation when its runnable is null.
        createCollapseFadeRunnable();
        // Runs before the registration below because it is what assigns bulkUpdateObserver.
        setupProgressView(rootView);
        DataManager.registerBulkUpdateObserver(bulkUpdateObserver);

        // Promotions
        Promotion promotion = Promotion.fetchPromotion(AppSettings.getLocale(),
                Promotion.PromotionPosition.Home.getPosition());
        if (promotion != null) {
            ImageView promotionView = rootView.findViewById(R.id.home_banner);
            String promoImageUrl = promotion.getUrl();
            if (promoImageUrl != null) {
                Image.lazyload(promoImageUrl, promotionView);
                promotionView.setVisibility(View.VISIBLE);
                // Converts the promotion height from density-independent units to pixels.
                float scale = getContext().getResources().getDisplayMetrics().density;

                // Adding 0.5 before truncating rounds to the nearest pixel, e.g. a height of 120
                // at density 2.75 gives 330.5, stored as 330.
                int scaledHeight = (int) (scale * Integer.valueOf(promotion.getHeight()) + 0.5f);
                promotionView.getLayoutParams().height = scaledHeight;
            }
        }

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Re-registers on each start so bulk updates drive the progress bar while the fragment is
        // visible.
        DataManager.registerBulkUpdateObserver(bulkUpdateObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops progress and selector callbacks while the fragment is stopped.
        DataManager.unregisterBulkUpdateObserver(bulkUpdateObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the selectors so any change to the selected cinema or loaded data since the
        // last visit is shown.
        updateView();

        // Messages
        if (AppSettings.shouldCheckForNewMessages()) {
            fetchMessage();
        }
    }

    /**
     * Track activity with Google Tag Manager and analytics
     */
    private void trackActivity() {
        // Sends the screen-open event to Tag Manager and a screen-loaded event with the screen
        // title to analytics.
        GoogleTagManagerHelper.pushOpenScreenEvent(getContext(), "WHAT'S ON");

        Bundle bundle = new Bundle();
        bundle.putString("screen_title", "What's on View");
        AnalyticsEvent.track(null, getContext(), "VOX_Screen_Loaded", bundle);
    }

    private void updateView() {
        FragmentManager childFragmentManager = getChildFragmentManager();

        // The cinema selector must be set up before the date selector, which asks it for the
        // selected cinema.
        if (AppSettings.isInitialSetupCompleted()) {
            setupCinemaSelectorFragment(childFragmentManager);
            setupDateSelectorFragment(childFragmentManager);
        }
    }

    private void setupCinemaSelectorFragment(FragmentManager childFragmentManager) {
        // The selector and its callback are made only once; later calls just replace the container
        // with the same instance.
        if (cinemaSelectorFragment == null) {
            cinemaSelectorFragment = new CinemaSelectorFragment();
            cinemaSelectorFragment.setCallback(
                    new CinemaSelectorFragment.CinemaSelectorCallback() {
                        @Override
                        public void cinemaSelected(LocalisedCinema cinema) {
                            // The choice is persisted first so it is remembered as the last
                            // selected cinema, then the date selector is refreshed for it, and the
                            // list is rebuilt only after the new dates arrive.
                            AppSettings.setLastSelectedCinema(cinema, false);
                            dateSelectorFragment.updateForCinema(cinema,
                                    new DateSelectorFragment.DatesUpdatedCallback() {
                                        @Override
                                        public void datesUpdated(List<Date> dates) {
                                            VoxLog.log("--> setupRecyclerView: datesUpdated: B");
                                            setupRecyclerView(rootView);
                                        }
                                    });
                        }
                    }
            );
        }

        childFragmentManager.beginTransaction()
                .replace(R.id.whatson_cinema_selector, cinemaSelectorFragment)
                .commit();
    }

    private void setupDateSelectorFragment(FragmentManager childFragmentManager) {
        // A new date selector replaces the previous one each time, so its selected date starts
        // fresh for the current cinema.
        dateSelectorFragment = new DateSelectorFragment();

        dateSelectorFragment.setCallback(
                new DateSelectorFragment.DateSelectorCallback() {
                    @Override
                    public void dateSelected(Date date) {
                        VoxLog.log("--> setupRecyclerView: datesUpdated: C");
                        setupRecyclerView(rootView);
                        // Recentres the strip after the list rebuild starts, so the chosen date
                        // stays in view.
                        dateSelectorFragment.centreSelectedDate();
                    }
                });

        LocalisedCinema firstCinema = cinemaSelectorFragment.getSelectedCinema();
        // Loads the dates of the currently selected cinema, and the list is built once those dates
        // are available.
        dateSelectorFragment.updateForCinema(firstCinema,
                new DateSelectorFragment.DatesUpdatedCallback() {
                    @Override
                    public void datesUpdated(List<Date> dates) {
                        VoxLog.log("--> setupRecyclerView: datesUpdated: A");
                        setupRecyclerView(rootView);
                    }
                });

        childFragmentManager.beginTransaction()
                .replace(R.id.whatson_date_selector, dateSelectorFragment)
                .commit();
    }

    /**
     * If possible, setup the recycler view with the movies/showtimes
     * for the currently selected date and cinema
     */
    private void setupRecyclerView(View rootView) {

        // Both the selected cinema and the selected date must be known; if either is null the
        // empty state is shown instead of querying.
        LocalisedCinema selectedCinema = cinemaSelectorFragment.getSelectedCinema();
        Date selectedDate = dateSelectorFragment.getSelectedDate();

        if (selectedCinema != null && selectedDate != null) {

            // The empty message and button are hidden before the query; onNext shows the message
            // again only if the result is empty.
            emptyResultsMessageView.setVisibility(View.GONE);
            emptyResultsButton.setVisibility(View.GONE);
            // The list view is looked up only on this branch, so the empty branch below can touch
            // it only after a query has run at least once.
            recyclerView = rootView.findViewById(R.id.whatson_recyclerview);
            final Activity context = getActivity();

            // The result maps each movie to its experiences, and each experience to its sessions
            // on the selected date.
            final Observable<HashMap<Movie,HashMap<Experience, List<Session>>>> observable =
                    Movie.fetchAsyncMoviesAndSessionsMap(selectedCinema, selectedDate);

            // The query runs on the IO scheduler and results are delivered on the main thread, so
            // the views can be changed inside onNext.
            subscription = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HashMap<Movie,HashMap<Experience, List<Session>>>>() {
                        @Override
                        public void onCompleted() {
                            // On completion this query's own subscription is released, not a
                            // newer one held in the field, and the date strip re-centred, since
                            // the list of dates may have changed width while loading.
                            unsubscribe();
                            dateSelectorFragment.centreSelectedDate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed query shows the list as a query with no sessions would.
                            onNext(new HashMap<Movie,HashMap<Experience, List<Session>>>());
                        }

                        @Override
                        public void onNext(final HashMap<Movie,HashMap<Experience, List<Session>>> sessionsDataMap) {

                            // An empty map shows only the message, since the coming-soon button
                            // stays hidden while a cinema and date are selected.
                            int emptyViewVisiblity = sessionsDataMap.size() == 0 ? View.VISIBLE : View.GONE;
                            emptyResultsMessageView.setVisibility(emptyViewVisiblity);

                            // Set up data adapter, recycler view manager and click listener
                            ShowtimesAdapter mAdapter = new ShowtimesAdapter(sessionsDataMap);
                            mAdapter.setMovieClickListener(new OnMovieClickListener() {
                                @Override
                                public void onMovieClick(int p, View v, Movie movie) {
                                    // The movie screen receives the clicked movie's id under the
                                    // key movieId.
                                    Intent intent = new Intent(getContext(), MovieActivity.class);
                                    intent.putExtra( "movieId", movie.getMovieId() );
                                    startActivity( intent );
                                }
                            });

                            // A fresh vertical linear layout manager and a new adapter are
                            // attached for each result, replacing the previous list contents.
                            if (recyclerView != null) {
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                                ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                recyclerView.setAdapter(mAdapter);
                            }
                        }
                    });
        }
        else {
            // With no cinema or no date, an empty adapter clears any earlier list, and both the
            // message and the coming-soon button are shown.
            ShowtimesAdapter mAdapter =
                    new ShowtimesAdapter(new HashMap<Movie,HashMap<Experience, List<Session>>>());
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(mAdapter);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
            }
            emptyResultsMessageView.setVisibility(View.VISIBLE);
            emptyResultsButton.setVisibility(View.VISIBLE);
        }
    }


    // Progress view

    private void setupProgressView(View rootView) {

        // Reveal and fade can be built right away, but expand and collapse need the bar's real
        // height, which is known only after layout.
        final View progressBarView = rootView.findViewById(R.id.whatson_progress_bar_view);

        revealAnimator = AnimatorUtils.buildRevealAnimator(progressBarView);
        fadeAnimator = AnimatorUtils.buildFadeAnimator(progressBarView);

        // Determine progress bar height, then set absolute to 0 so it can be expanded.
        // Interface will still work if this fails or is not called, it will just not animate.
        progressBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The measured height becomes the expand target, e.g. a bar laid out at 48 px
                // expands from 0 to 48 and collapses from 48 to 0.
                int height = progressBarView.getHeight();
                expandAnimator = AnimatorUtils.buildExpandAnimator(progressBarView, 0, height);
                collapseAnimator = AnimatorUtils.buildCollapseAnimator(progressBarView, height, 0);
                // The listener is removed on its first call so the height is captured once, before
                // the bar is forced to zero height and hidden.
                progressBarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                progressBarView.getLayoutParams().height = 0;
                progressBarView.requestLayout();
            }
        });

        // Update callbacks are posted to the UI thread because animators and views must be touched
        // there; when the fragment is detached, getActivity is null and the callback does nothing.
        bulkUpdateObserver = new DataManager.BulkUpdateObserver() {
            @Override
            public void updateStarted() {
                FragmentActivity activity = getActivity();
                if (activity != null && expandRevealRunnable!= null) {
                    try {
                        activity.runOnUiThread(expandRevealRunnable);
                    }
                    catch (Exception ex) {
                        VoxLog.exceptionLog(ex);
                    }
                }
            }

            @Override
            public void updateFinished() {
                FragmentActivity activity = getActivity();
                if (activity != null && collapseFadeRunnable != null) {
                    try {
                        activity.runOnUiThread(collapseFadeRunnable);
                        // After the collapse is posted, the selectors are rebuilt on the UI thread
                        // so the list reflects the freshly updated data.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView();
                            }
                        });
                    } catch (Exception ex) {
                        VoxLog.exceptionLog(ex);
                    }
                }
            }
        };
    }

    private void createExpandRevealRunnable() {
        expandRevealRunnable = new Runnable() {
            @Override
            public void run() {
                // Both animators are given to play separately, so they start together rather than
                // one after the other; either may be missing and is then skipped.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                if (expandAnimator != null) {
                    animatorSet.play(expandAnimator);
                }
                if (revealAnimator != null) {
                    animatorSet.play(revealAnimator);
                }
                animatorSet.start();
            }
        };
    }

    private void createCollapseFadeRunnable() {
        collapseFadeRunnable = new Runnable() {
            @Override
            public void run() {
                // Mirrors the expand runnable, running collapse and fade together with the same
                // interpolator.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                if (collapseAnimator != null) {
                    animatorSet.play(collapseAnimator);
                }
                if (fadeAnimator != null) {
                    animatorSet.play(fadeAnimator);
                }
                animatorSet.start();
            }
        };
    }


    private void fetchMessage() {
        if (AppSettings.isInitialSetupCompleted()) {
            // The flag is cleared before the request, so later resumes do not fetch again until
            // something sets it back.
            AppSettings.setShouldCheckForNewMessages(false);
            DataManager.fetchMessage(new Callback<Message>() {
                @Override
                public void onResponse(Call<Message> call, Response<Message> response) {
                    Message message = response.body();
                    // A message is shown only when the body is present, passes its integrity
                    // check, and its uuid has not been marked as not to be shown.
                    if (message != null && message.assertIntegrity()) {
                        if (AppSettings.shouldShowMessage(message.uuid)) {
                            ViewDialog viewDialog = new ViewDialog();
                            viewDialog.showMessage(message, getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Message> call, Throwable t) {
                    VoxLog.log("Unable to retrieve message from API");
                }
            });
            // This runs right after the request is queued, not after the response, since the fetch
            // completes asynchronously.
            AppSettings.cleanViewedMessages();
        }
    }

    /**
     * Switch selected tab to coming soon movies. This code is called from the Whats On empty state.
     */
    private void navigateToComingSoon() {
        // Assumes the host activity is a RootActivity; the tab bar content is switched to coming
        // soon first, then that tab is marked as selected.
        RootActivity activity = (RootActivity) getActivity();
        activity.updateTabBar(RootActivity.TabBarItem.MOVIES_COMING_SOON);
        activity.setTabBarSelectedState(RootActivity.TabBarItem.MOVIES_COMING_SOON);
    }
}
