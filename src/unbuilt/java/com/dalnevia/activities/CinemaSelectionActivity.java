/*
 * Lets the user pick a cinema for the region and language passed in the launching intent, then
 * saves that choice and reloads the app's data. onCreate builds a Locale from the "languageCode"
 * and "regionCode" extras, loads the Region and hands it to a one-column CinemasAdapter. The
 * adapter's callback stores the picked cinema in selectedCinema and calls saveCinema. saveCinema
 * writes the cinema, region and language to AppSettings before the bulk fetch starts. On success
 * the activity returns RESULT_OK, finishes, records analytics and restarts RootActivity; on
 * failure it shows an error and stays open.
 */
package com.dalnevia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.Application;
import com.dalnevia.Language;
import com.dalnevia.R;
import com.dalnevia.adapters.CinemasAdapter;
import com.dalnevia.adapters.SpacesItemDecoration;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.models.LocalisedCinema;
import com.dalnevia.models.Region;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DialogUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CinemaSelectionActivity extends BaseActivity {

    private String regionCode;
    private String languageCode;
    public Region region;

    private LocalisedCinema selectedCinema;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        this.trackActivity();

        regionCode = intent.getStringExtra("regionCode");
        languageCode = intent.getStringExtra("languageCode");
        // If either extra is missing, the Locale constructor gets null and throws a
        // NullPointerException, so callers must pass both codes.
        Locale locale = new Locale(languageCode, regionCode);
        region = Region.fetchRegion(locale);

        // The title depends on whether first-time setup has finished: the picker title for a later
        // change, the selection title during setup. Both are localised with languageCode rather
        // than the device language.
        if (AppSettings.isInitialSetupCompleted()) {
            setTitle(Language.localize(this,R.string.cinema_picker_title,languageCode));
        } else{
            setTitle(Language.localize(this,R.string.cinema_selection_navbar_title,languageCode));
        }


        setContentView(R.layout.activity_cinema_selection);
        this.setupCinemaRecyclerView();

    }

    @Override
    public String getTrackingScreenName() {
        return getString(R.string.cinema_selector_select_cinema);
    }


    /**
     * Finishes this activity and then runs onBackPressed, which here starts
     * RegionSelectionActivity instead of going back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        onBackPressed();
        return true;
    }

    /**
     * Back does not close this screen; it starts a new RegionSelectionActivity without finishing
     * this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),RegionSelectionActivity.class));
    }

    private void setupCinemaRecyclerView() {
        RecyclerView cinemaRecyclerView = findViewById(R.id.cinema_selection_recyclerview);

        // If the layout has no such recycler view, no adapter is attached and no cinema can be
        // picked.
        if (cinemaRecyclerView != null) {
            // A GridLayoutManager with one column lays rows out like a vertical list; a larger
            // numberOfColumns turns it into a grid.
            int numberOfColumns = 1;
            cinemaRecyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));

            int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
            cinemaRecyclerView.addItemDecoration(new SpacesItemDecoration(spacing));

            CinemasAdapter adapter = new CinemasAdapter(region);
            adapter.setCallback(new CinemasAdapter.CinemaSelectorCallback() {
                @Override
                public void cinemaSelected(LocalisedCinema localisedCinema) {
                    selectedCinema = localisedCinema;
                    saveCinema();
                }
            });

            cinemaRecyclerView.setAdapter(adapter);
        }
    }


    private void saveCinema() {
        // selectedCinema is set only by the adapter callback just before this call, so the check
        // covers a callback that passes null.
        if (selectedCinema != null) {
            // The stored recent cinemas are cleared before this choice is saved. Region and
            // language are saved with it, the language passed through determineAvailableLanguage
            // rather than stored raw.
            AppSettings.clearLastSelectedCinemas();
            AppSettings.setLastSelectedCinema(selectedCinema,false);
            AppSettings.setRegion(regionCode);
            AppSettings.setLanguage(Language.determineAvailableLanguage(languageCode));

            DialogUtils.showWaitView(this,languageCode,this);

            DataManager.fetchBulk(new Callback<BulkResponse>() {
                @Override
                public void onResponse(Call<BulkResponse> call, Response<BulkResponse> response) {

                    DialogUtils.hideWaitView();

                    Application.setupBulkUpdateTimer();
                    // RESULT_OK is set before finish so the caller receives it; finish only
                    // schedules the close, so the rest of this callback still runs.
                    CinemaSelectionActivity.this.setResult(RESULT_OK);
                    CinemaSelectionActivity.this.finish();

                    // The install event fires only while setup is not yet marked complete, and the
                    // flag is set in the same step, so it is sent once.
                    if(!AppSettings.isInitialSetupCompleted()){
                        AppSettings.setInitialSetupCompleted(true);
                        AnalyticsEvent.track(null,Application.getContext(),"VOX_Application_Installed");
                    }

                    Bundle countryBundle = new Bundle();
                    countryBundle.putString("country_name",region.getRegionName());
                    AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.SETUP_REGION_SELECTED,Application.getContext(),"VOX_Country_Selected",countryBundle);

                    // One Bundle is reused: it is cleared after the country event so the cinema
                    // event carries only cinema_name.
                    countryBundle.clear();
                    if(selectedCinema != null){
                        countryBundle.putString("cinema_name",selectedCinema.getName());
                        AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.SETUP_PREFERRED_CINEMA_SELECTED,Application.getContext(),"VOX_Prefered_Cinema_Selected",countryBundle);
                    }
                    // Starts RootActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
                    // above an existing RootActivity in the task; the extra tells it region
                    // selection is done.
                    CinemaSelectionActivity.this.clearActivities();
                }

                @Override
                public void onFailure(Call<BulkResponse> call, Throwable t) {
                    // The settings written above are not reverted here; the dialog only dismisses,
                    // and the user can pick a cinema again.
                    DialogUtils.hideWaitView();
                    Error error = new Error("Unable to get data for selected region, please try again");
                    DialogUtils.showErrorAlert(CinemaSelectionActivity.this, error,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismiss
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    private void clearActivities() {
        Intent intent = new Intent(getApplicationContext(), RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("region_selection_complete",true);
        startActivity(intent);
    }


    /**
     * Logs a screen-loaded event with a fixed screen title, apart from the name given by
     * getTrackingScreenName.
     */
    private void trackActivity(){

        Bundle adjustBundle = new Bundle();
        adjustBundle.putString("screen_title","LocalisedCinema Selection View");
        AnalyticsEvent.track(null, Application.getContext(), "VOX_Screen_Loaded", adjustBundle);

    }


}
