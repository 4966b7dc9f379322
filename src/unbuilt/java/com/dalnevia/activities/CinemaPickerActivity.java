package com.dalnevia.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnevia.R;
import com.dalnevia.models.LocalisedCinema;
import com.dalnevia.models.Movie;
import com.dalnevia.models.Region;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity that presents a list of cinemas (within a region) that the user
 * may select from.  If the user allows location based services this list
 * will be sorted based on each cinemas distance from their current location.
 * <p>If a movie is received from {@link #getIntent()} only cinemas showing
 * that movie will be displayed.
 *
 */
public class CinemaPickerActivity extends BaseActivity {

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult only reacts when the
	 * result carries this same value.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 99;

	private boolean isLocationServicesEnabled;
	private boolean isAllCinemasOptionVisible;
	private CinemaPickerAdapter cinemaPickerAdapter;
	private List<LocalisedCinema> recentCinemas;
	private List<LocalisedCinema> baseCinemaList;
	private ListView cinemasListView;

	/**
	 * Cinemas in the order they are displayed
	 */
	private List<LocalisedCinema> finalCinemaList;

	/**
	 * List of all cinemas by name that will be displayed in the ListView
	 */
	private List<String> cinemaNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_picker);

		baseCinemaList = new ArrayList<>();
		recentCinemas = new ArrayList<>();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("containsAllCinemasOption")) {
				isAllCinemasOptionVisible = bundle.getBoolean("containsAllCinemasOption");
			}

			//Check if we are picking a cinema for a specific movie
			if (bundle.containsKey("movie")) {
				String id = bundle.getString("movie");
				Movie movie = Movie.fetchMovie(AppSettings.getLocale(), id);
				baseCinemaList = LocalisedCinema.fetchUniqueCinemasForMovie(AppSettings.getLocale(), movie);
			}
		}

		// Returns true only if the permission is already granted. When it is not, a request is
		// started and the list is built unsorted until the result arrives.
		isLocationServicesEnabled = checkLocationPermissions();

		// An empty list falls back to every cinema in the locale. This covers both "no movie
		// extra" and "movie with no unique cinemas".
		if (baseCinemaList.isEmpty()) {
			baseCinemaList = LocalisedCinema.fetchAll(AppSettings.getLocale());
		}

		// The all-cinemas entry goes at index 0 and is added only to a non-empty list. It joins
		// the list before sorting, and the distance sort keeps it at the top.
		if (isAllCinemasOptionVisible && !baseCinemaList.isEmpty()) {
			baseCinemaList.add(0, LocalisedCinema.ALL_CINEMAS_OPTION);
		}

		// Must run after baseCinemaList is final, since recent cinemas are kept only if they
		// appear in it.
		generateRecentCinemas();

		generateCinemaList();

		Region region = Region.fetchRegion(AppSettings.getLocale());
		TextView sectionHeader = findViewById(R.id.row_region_name);
		sectionHeader.setText(String.format("%s %s", region.getRegionName().toUpperCase(), this.getBaseContext()
				.getString(R.string.cinema_picker_cinemas_header)));
	}

	/**
	 * Returns false whenever the permission is missing, even while a rationale dialog or system
	 * prompt is still pending. The outcome is delivered later to onRequestPermissionsResult.
	 */
	private boolean checkLocationPermissions() {
		// Request the permission
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)) {

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				AlertDialog.Builder builder = new AlertDialog.Builder(CinemaPickerActivity.this);

				// The permission request is made only when OK is pressed. Dismissing the dialog
				// any other way leaves location off.
				builder.setMessage(R.string.alert_location_message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ActivityCompat.requestPermissions(CinemaPickerActivity.this,
										new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
										MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
						MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
			}
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//Permission is granted
					isLocationServicesEnabled = true;
					// Rebuilds the list and its adapter so the nearest-first order replaces the
					// unsorted one shown before the grant.
					generateCinemaList();
					cinemaPickerAdapter.notifyDataSetChanged();
				} else {

					isLocationServicesEnabled = false;
				}
			}
		}
	}

	/**
	 * Sorts the list of cinemas by distance if location services are enabled.
	 */
	private void sortCinemaList() {

		cinemaNameList = new ArrayList<>();

		if (isLocationServicesEnabled) {

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();

			String bestProvider = locationManager.getBestProvider(criteria, false);
			try {
				// A null last location is turned into a SecurityException so that it shares the
				// fallback path with a revoked permission.
				Location location = locationManager.getLastKnownLocation(bestProvider);
				if (location == null) {
					throw new SecurityException();
				}

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				finalCinemaList = sortCinemas(baseCinemaList, latitude, longitude);

			} catch (SecurityException e) {
				VoxLog.exceptionLog(e);
				// Disabling location before recursing guarantees the recursive call takes the
				// unsorted branch, so it recurses at most once.
				isLocationServicesEnabled = false;
				sortCinemaList();
				return;
			}

		} else {
			// This aliases baseCinemaList rather than copying it. The sort branch also reorders
			// baseCinemaList in place.
			finalCinemaList = baseCinemaList;
		}

		// cinemaNameList is built in the same order as finalCinemaList, so a list position maps
		// directly to a cinema in the click handler.
		for (LocalisedCinema cinema : finalCinemaList) {
			cinemaNameList.add(cinema.getName().toUpperCase());
		}
	}


	/**
	 * Sorts this list of cinemas in place by straight-line distance from the
	 * given location, nearest first.
	 */
	private static List<LocalisedCinema> sortCinemas(List<LocalisedCinema> cinemas, final double latitude, final double longitude) {

		// Sorts the caller's list in place. Each comparison recomputes both distances and uses
		// only index 0, the distance in metres.
		Collections.sort(cinemas, new Comparator<LocalisedCinema>() {
			@Override
			public int compare(LocalisedCinema lhs, LocalisedCinema rhs) {
				// The all-cinemas entry has no place of its own and sorts before every cinema.
				if (lhs == LocalisedCinema.ALL_CINEMAS_OPTION || rhs == LocalisedCinema.ALL_CINEMAS_OPTION) {
					return lhs == rhs ? 0 : (lhs == LocalisedCinema.ALL_CINEMAS_OPTION ? -1 : 1);
				}
				float lhsDistance[] = new float[3];
				Location.distanceBetween(latitude, longitude, lhs.getLatitude(), lhs.getLongitude(), lhsDistance);
				Float lhsF = lhsDistance[0];

				float rhsDistance[] = new float[3];
				Location.distanceBetween(latitude, longitude, rhs.getLatitude(), rhs.getLongitude(), rhsDistance);
				Float rhsF = rhsDistance[0];

				return lhsF.compareTo(rhsF);
			}
		});

		return cinemas;
	}

	private void generateCinemaList() {
		sortCinemaList();

		cinemasListView = findViewById(R.id.cinema_picker_cinemas);
		cinemaPickerAdapter = new CinemaPickerAdapter(this,
				R.layout.row_cinema_picker_all_cinemas, R.id.row_cinema_textview, cinemaNameList);
		cinemasListView.setAdapter(cinemaPickerAdapter);

		cinemasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();

				// Position indexes finalCinemaList. This relies on the adapter having been built
				// from cinemaNameList in the same order.
				intent.putExtra("cinema", finalCinemaList.get(position).getCinemaId());
				CinemaPickerActivity.this.setResult(RESULT_OK, intent);

				finish();
			}
		});
	}

	/**
	 * Generate the recent cinema list to display at the top of the page.
	 * Checks if we have saved recent cinemas, then compares that list to
	 * the list of available cinemas.  If both contain a cinema it
	 * is added to the recent list.
	 */
	private void generateRecentCinemas() {

		// Keeps the saved order and drops any saved cinema not in the current list, for example
		// one not showing the requested movie.
		for (LocalisedCinema cinema : AppSettings.getLastSelectedCinemas()) {
			if (baseCinemaList.contains(cinema)) {
				recentCinemas.add(cinema);
			}
		}

		List<String> recentCinemaNames = new ArrayList<>();
		Integer index = 0;
		for (LocalisedCinema cinema : recentCinemas) {
			// Appending at a running index yields the same order as recentCinemas, so a clicked
			// position maps straight back to its cinema.
			recentCinemaNames.add(index, cinema.getName().toUpperCase());
			index++;
		}

		// The recent section header stays in its layout default state unless at least one recent
		// cinema survives the filter.
		if (recentCinemas.size() >= 1) {
			TextView sectionHeader = findViewById(R.id.row_recent_cinemas);
			sectionHeader.setVisibility(View.VISIBLE);

			ListView cinemasListView = findViewById(R.id.cinema_picker_recent_cinemas);

			CinemaPickerAdapter cinemaPickerAdapter = new CinemaPickerAdapter(this, R.layout.row_cinema_picker_recent,
					R.id.row_cinema_textview, recentCinemaNames);
			cinemasListView.setAdapter(cinemaPickerAdapter);

			cinemasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();

					intent.putExtra("cinema", recentCinemas.get(position).getCinemaId());
					CinemaPickerActivity.this.setResult(RESULT_OK, intent);

					finish();
				}
			});

			sectionHeader = findViewById(R.id.row_recent_cinemas);
			sectionHeader.setText(this.getBaseContext().getString(R.string.cinema_picker_recent_cinemas_header));
		}
	}

	@Override
	public String getTrackingScreenName() {
		return "CINEMA PICKER";
	}

	/**
	 * {@link ArrayAdapter} that handles formatting the list view cells.
	 *
	 */
	public class CinemaPickerAdapter extends ArrayAdapter<String> {

		public CinemaPickerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			// findViewById is called on the activity, not on the row view. It finds at most one
			// pointer in the whole layout, not one per row.
			ImageView selectionPointer = findViewById(R.id.row_selected_cinema_imageview);
			if (selectionPointer != null) {
				selectionPointer.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}

}
