/*
 * Shows one cinema's details, looked up for the current locale by the id in the navigation
 * arguments. Its buttons open an external map, a contact web page and the showtimes screen, and an
 * experiences list is embedded as a child fragment. Web pages go through the inherited present
 * flow with GENERAL presentation, which calls back into display to navigate to the web screen.
 * onStart logs a screen view and hides the bottom navigation, and an empty menu clears the toolbar
 * items while the screen is resumed.
 */
package com.dalnevia.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.dalnevia.R;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.auth0.PresentationType;
import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.CinemaProvider;
import com.dalnevia.data.Id;
import com.dalnevia.data.PageProvider;
import com.dalnevia.models.Page;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.tealium.EventName;
import com.dalnevia.tealium.Key;
import com.dalnevia.tealium.Properties;
import com.dalnevia.tealium.TealiumManager;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;

import java.util.Locale;

import org.json.JSONObject;

public class CinemaFragment extends AuthenticationFragment
{
    private Cinema selectedCinema;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cinema, container, false);
        CinemaFragmentArgs args = CinemaFragmentArgs.fromBundle(getArguments());
        // Every later step reads selectedCinema, so the id must resolve to a cinema for this
        // locale.
        selectedCinema = CinemaProvider.fetch(AppSettings.getLocale(), Id.of(args.getCinemaId()));

        ((TextView)view.findViewById(R.id.cinema_details_name)).setText(selectedCinema.getName());
        ((TextView)view.findViewById(R.id.cinema_details_address)).setText(selectedCinema.getAddress());

        TextView parking = view.findViewById(R.id.cinema_details_parking);
        String carParkInfo = selectedCinema.getParking();
        // Missing or empty parking text hides the row instead of leaving a blank line.
        if (carParkInfo != null && !carParkInfo.isEmpty()) {
            parking.setText(carParkInfo);
        } else {
            parking.setVisibility(View.GONE);
        }

        view.findViewById(R.id.cinema_details_button_view_map).setOnClickListener(v -> {
            try {
                // Locale.ENGLISH keeps '.' as the decimal separator the geo URI needs; %f gives
                // six decimals, e.g. 51.5 and -0.12 give
                // geo:51.500000,-0.120000?q=51.500000,-0.120000(Name).
                final String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)",
                        selectedCinema.getLatitude(), selectedCinema.getLongitude(),
                        selectedCinema.getLatitude(), selectedCinema.getLongitude(),
                        selectedCinema.getName());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                getContext().startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
                // Thrown when no app can handle the geo intent; the tap is only logged.
                VoxLog.exceptionLog(e);
            }
        });

        view.findViewById(R.id.cinema_details_button_contact_us).setOnClickListener(v -> {
            Page page = PageProvider.fetch(AppSettings.getLocale(), "contact");
            // With no contact page for the locale, the button hides itself on the first tap rather
            // than when the layout is built.
            if (page == null) {
                view.findViewById(R.id.cinema_details_button_contact_us).setVisibility(View.GONE);
            } else {
                present(getActivity(), getContext(), page.getUrl(), page.getName(), PresentationType.GENERAL);
                // The link tap is tracked with the page URL, the web view section, language and
                // region.
                TealiumManager.Companion.getShared().trackEvent(EventName.LINK_SELECT, Properties.collection()
                        .add(Key.URL, page.getUrl())
                        .add(Key.APP_SECTION, "webview")
                        .add(Key.LANGUAGE, AppSettings.getLanguage())
                        .add(Key.REGION, AppSettings.getRegion())
                        .finalise());
            }
        });

        view.findViewById(R.id.cinema_details_button_showtimes).setOnClickListener(v -> {
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            // Navigate to the prerequisite fragment if it is not already in it
            if (navController.getCurrentDestination().getId() != R.id.cinemaFragment) {
                // With inclusive set to false this returns to the cinema screen without removing
                // it, so showtimes is pushed on top of it.
                navController.popBackStack(R.id.cinemaFragment, false);
            }
            NavDirections action = CinemaFragmentDirections.cinemaDetailToShowtimes();
            navController.navigate(action);
        });

        ExperiencesFragment experiencesFragment = new ExperiencesFragment();
        experiencesFragment.setCinema(selectedCinema);
        // commitAllowingStateLoss lets the child attach even after state was saved, though the
        // transaction is then not kept if state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.cinema_details_experiences_fragment, experiencesFragment).commitAllowingStateLoss();

        // The empty menu is added once per view, tied to the view lifecycle, and is only active
        // while the screen is resumed.
        setupMenu();

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try {
            JSONObject params = new JSONObject();
            params.put("screen_title", "LocalisedCinema View");

            // A null token is passed, so only the named screen event and its title are sent.
            AnalyticsEvent.track(null, getContext(), "VOX_Screen_Loaded", params);
        } catch (Exception exception) {
            // Any failure while building or sending the event goes to the crash manager instead of
            // stopping onStart.
            CrashManager.Companion.getSharedCrashManager().logCrash(exception);
        }

        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            // Hidden on each start while an activity is attached.
            activity.hideBottomNav();
        }
    }

    private void setupMenu()
    {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Clearing the menu leaves this screen with no toolbar items.
            menu.clear();
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false leaves item handling to other providers or the activity.
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Called back by the inherited flow; jSessionId may be null and goes to the web screen as a
     * nullable argument.
     */
    public void display(String url, String title, JsessionId jSessionId)
    {
        CinemaFragmentDirections.ActionCinemaFragmentToWebFragment action = CinemaFragmentDirections.actionCinemaFragmentToWebFragment(title, url, jSessionId);
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        // Navigate to the prerequisite fragment if it is not already in it
        if (navController.getCurrentDestination().getId() != R.id.cinemaFragment) {
            navController.popBackStack(R.id.cinemaFragment, false);
        }
        navController.navigate(action);
    }

    /**
     * This fragment calls present only with GENERAL, which does not reach displayPreLogin, so
     * nothing is shown here.
     */
    public void displayPreLogin() { }
}
