/*
 * Shows the current cinema as a tappable title with a dropdown icon and an info button, and lets
 * the user change it through a picker screen. On each start, setupDropDown restores the last saved
 * cinema from AppSettings, checks it against the cinemas on offer (those for the selected movie,
 * if one was set), and refreshes the title and icon. Tapping the root starts CinemaPickerActivity
 * on the host activity; onActivityResult then applies the returned cinema, tracks an analytics
 * event and informs the callback. setSelectedMovie and includeAllCinemasOption affect the list
 * only if called before onStart.
 */
package com.dalnevia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnevia.R;
import com.dalnevia.activities.BaseActivity;
import com.dalnevia.activities.CinemaActivity;
import com.dalnevia.activities.CinemaPickerActivity;
import com.dalnevia.models.LocalisedCinema;
import com.dalnevia.models.Movie;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.FontsHelper;

import java.util.List;

public class CinemaSelectorFragment extends BaseFragment {

    /**
     * Key under which the picker returns the chosen cinema ID; the value "allCinemas" maps to
     * LocalisedCinema.ALL_CINEMAS_OPTION instead of a lookup.
     */
    public static final String EXTRA_SELECTED_CINEMA_ID = "cinema";
    /**
     * Sent to the picker only when a movie has been set through setSelectedMovie.
     */
    public static final String EXTRA_SELECTED_MOVIE_ID = "movie";
    /**
     * Sent, as true, only after includeAllCinemasOption has been called.
     */
    public static final String EXTRA_ALL_CINEMAS_OPTION = "containsAllCinemasOption";

    /**
     * onActivityResult acts on the presence of EXTRA_SELECTED_CINEMA_ID alone, whatever request
     * code arrives with it.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Starts true; both tap handlers only recolour the view while it is false.
     */
    private boolean isEnabled = true;

    /**
     * The view fields stay null until onCreateView, which is why the colour, title and visibility
     * helpers return early on null.
     */
    private ViewGroup infoViewGroup;
    private TextView cinemaTextView;
    private ImageView dropdownImageView;

    /**
     * May hold the ALL_CINEMAS_OPTION sentinel, which the code compares by identity.
     */
    private LocalisedCinema selectedCinema;
    private Movie selectedMovie;

    private CinemaSelectorCallback callback;

    /**
     * Passed both to AppSettings.getLastSelectedCinema and, as an extra, to the picker.
     */
    private boolean isAllCinemasOptionAvailable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cinema_selector, container, false);

        FontsHelper.setupTextViewFont(getActivity(), rootView);

        infoViewGroup = rootView.findViewById(R.id.cinema_selector_info_view);
        cinemaTextView = rootView.findViewById(R.id.cinema_selector_cinema_textview);
        dropdownImageView = rootView.findViewById(R.id.cinema_selector_dropdown_icon);

        if (isEnabled) {
            setNormalColors();
        } else {
            setDisabledColors();
        }

        // The picker opens only while the dropdown icon is visible, which setupDropDown allows
        // only for more than one cinema; for a movie shown at one cinema a tap just resets the
        // colours.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnabled) {
                    setNormalColors();
                    if (dropdownImageView.getVisibility() == View.VISIBLE) {
                        Activity activity = getActivity();
                        Intent intent = new Intent(activity, CinemaPickerActivity.class);
                        if (selectedMovie != null) {
                            intent.putExtra(EXTRA_SELECTED_MOVIE_ID, selectedMovie.getMovieId());
                        }
                        if (isAllCinemasOptionAvailable) {
                            intent.putExtra(EXTRA_ALL_CINEMAS_OPTION, true);
                        }

                        activity.startActivityForResult(intent, REQUEST_CODE);
                    }
                } else {
                    setDisabledColors();
                }
            }
        });

        // Opens details only for a concrete cinema; for the sentinel, updateCinemaTitle has
        // already hidden this view.
        infoViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled) {
                    setNormalColors();
                    if (selectedCinema != LocalisedCinema.ALL_CINEMAS_OPTION) {
                        Intent intent = new Intent(getContext(), CinemaActivity.class);
                        intent.putExtra("cinemaId", selectedCinema.getCinemaId());
                        startActivity(intent);
                    }
                } else {
                    setDisabledColors();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the selection is rebuilt from AppSettings each time the fragment
        // becomes visible.
        setupDropDown();
        BaseActivity.registerCinemaFragment(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.unregisterCinemaFragment(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null && data.hasExtra(EXTRA_SELECTED_CINEMA_ID)) {
            String selectedCinemaId = data.getStringExtra(EXTRA_SELECTED_CINEMA_ID);
            if (selectedCinemaId.equals("allCinemas")) {
                selectedCinema = LocalisedCinema.ALL_CINEMAS_OPTION;
            } else {
                // An ID that fetchCinema cannot match keeps the previous selection, without
                // updating the title, tracking the event or notifying the callback.
                LocalisedCinema cinema = LocalisedCinema.fetchCinema(AppSettings.getLocale(), selectedCinemaId);
                if (cinema == null) {
                    return;
                }
                selectedCinema = cinema;
            }
            if (selectedCinema != null) {
                updateCinemaTitle(selectedCinema);

                // The analytics parameters carry the cinema's display name.
                Bundle params = new Bundle();
                params.putString("cinema_name", selectedCinema.getName());
                AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.CINEMA_SELECTED, getContext(),
                        "VOX_Selected_Cinema_Changed", params);

                if (callback != null) {
                    callback.cinemaSelected(selectedCinema);
                }
            }
        }
    }

    /**
     * Example: saved cinema A, movie shown at B and C gives a list without A, so the sentinel is
     * chosen and the icon shows; a movie shown only at B selects B, because the single-cinema rule
     * runs after the fallback and overrides it. An empty list keeps the sentinel with the icon
     * hidden.
     */
    private void setupDropDown() {

        /*
        Set up the previously selected cinema
         */
        selectedCinema = AppSettings.getLastSelectedCinema(isAllCinemasOptionAvailable);

        /*
        Default to the ALL CINEMAS option if the selected cinema isn't in the list
        */
        List<LocalisedCinema> cinemas;
        if (selectedMovie != null) {
            cinemas = LocalisedCinema.fetchUniqueCinemasForMovie(AppSettings.getLocale(), selectedMovie);
        } else {
            cinemas = LocalisedCinema.fetchAll(AppSettings.getLocale());
        }
        // contains relies on LocalisedCinema's equals to match the restored cinema against the
        // fetched ones.
        if (!cinemas.contains(selectedCinema)) {
            selectedCinema = LocalisedCinema.ALL_CINEMAS_OPTION;
        }

        /*
        Default to the first cinema if there is only one
         */
        if (cinemas.size() == 1) {
            selectedCinema = cinemas.get(0);
        }

        /*
        Show dropdown if there are multiple options
         */
        if (dropdownImageView != null) {
            // INVISIBLE, not GONE, keeps the icon's space in the layout.
            dropdownImageView.setVisibility(cinemas.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        }

        /*
        Update the title with selected cinema
         */
        updateCinemaTitle(selectedCinema);
    }

    public LocalisedCinema getSelectedCinema() {
        return this.selectedCinema;
    }

    private void setCinemaTextView(String text) {
        if (cinemaTextView == null || text == null) {
            return;
        }
        // Uppercasing uses the default locale.
        cinemaTextView.setText(text.toUpperCase());
    }

    public void setSelectedMovie(Movie movie) {
        // A null movie is ignored, so any earlier movie stays in effect.
        if (movie != null) {
            this.selectedMovie = movie;
        }
    }

    public void setCallback(CinemaSelectorCallback callback) {
        this.callback = callback;
    }

    public void includeAllCinemasOption() {
        this.isAllCinemasOptionAvailable = true;
    }

    private void updateCinemaTitle(LocalisedCinema cinema) {
        setCinemaTextView(cinema.getName());
        // The info button shows for every cinema except the sentinel.
        setInfoButtonVisibility(cinema != LocalisedCinema.ALL_CINEMAS_OPTION);
    }

    private void setDisabledColors() {
        if (cinemaTextView == null || dropdownImageView == null) {
            return;
        }
        cinemaTextView.setTextColor(Color.GRAY);
        dropdownImageView.setImageResource(R.drawable.dropdown_grey);
    }

    private void setNormalColors() {
        if (cinemaTextView == null || dropdownImageView == null) {
            return;
        }
        cinemaTextView.setTextColor(Color.BLACK);
        dropdownImageView.setImageResource(R.drawable.dropdown);
    }

    private void setInfoButtonVisibility(boolean visible) {
        if (infoViewGroup == null) {
            return;
        }
        int viewState = visible ? View.VISIBLE : View.INVISIBLE;
        infoViewGroup.setVisibility(viewState);
    }

    public interface CinemaSelectorCallback {
        void cinemaSelected(LocalisedCinema cinema);
    }

    @Override
    public String getTitle(Context context) {
        // Returns an empty title whatever the context.
        return "";
    }
}
