/*
 * Shows one cinema. onCreate looks the cinema up by the id extra for the current locale and hands
 * it to a CinemaFragment placed in content_frame. It then records a screen-loaded analytics event.
 * onStart reads the cinema field that onCreate set and fills the parking and address views with
 * its values.
 */
package com.dalnevia.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.fragments.CinemaFragment;
import com.dalnevia.models.LocalisedCinema;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AppSettings;

public class CinemaActivity extends BaseActivity {

	public static final String EXTRA_CINEMA_ID = "cinemaId";

	public LocalisedCinema cinema;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment);
		
		Bundle extras = getIntent().getExtras();
		// Without the id key no fragment is placed in content_frame; the analytics event below is
		// still sent.
		if(extras.containsKey(EXTRA_CINEMA_ID)) {
			final String cinemaId = extras.getString(EXTRA_CINEMA_ID);
			cinema = LocalisedCinema.fetchCinema(AppSettings.getLocale(), cinemaId);

			final CinemaFragment cinemaFragment = new CinemaFragment();
			cinemaFragment.setSelectedCinema(cinema);

			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, cinemaFragment).commit();
		}
		
		//track screen	
		Bundle screenParams = new Bundle();
		screenParams.putString("screen_title", "LocalisedCinema View");
		// The event name and the "screen_title" parameter are fixed strings; it is sent with the
		// application context rather than this activity.
		AnalyticsEvent.track(null, Application.getContext(), "VOX_Screen_Loaded", screenParams);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each text is written only when the cinema has that value and the view id is found in the
		// current hierarchy; otherwise the view keeps its layout text.
		if(cinema.getParking() != null) {
			TextView parkingView = findViewById(R.id.cinema_details_parking);
			if(parkingView != null) {
				parkingView.setText(cinema.getParking());
			}
		}
		if(cinema.getAddress() != null) {
			TextView addressView = findViewById(R.id.cinema_details_address);
			if(addressView != null) {
				addressView.setText(cinema.getAddress());
			}
		}
	}
	
	@Override
	public String getTrackingScreenName() {
		return "CINEMA";
	}
}
