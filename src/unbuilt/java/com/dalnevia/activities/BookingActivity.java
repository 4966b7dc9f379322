/*
 * Hosts a web view fragment that loads the booking URL passed in the launching intent, and asks
 * for confirmation before the user leaves it. A back press first steps back through the web
 * history. When there is no history left, the confirmation dialog appears. The toolbar home button
 * shows the same dialog unless the current URL contains "receipt". Confirming fires a background
 * request to the fragment's abandon URL, if it has one, and finishes the activity without waiting
 * for that request to end.
 */
package com.dalnevia.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dalnevia.R;
import com.dalnevia.fragments.WebViewFragment;
import com.dalnevia.utils.DialogUtils;
import com.dalnevia.utils.VoxLog;

import java.io.InputStream;
import java.net.URL;

public class BookingActivity extends BaseActivity {

	/**
	 * Created in onCreate; the home-button check and the dialog's confirm handler both read URLs
	 * from it.
	 */
	private WebViewFragment webViewFragment;
	
	/**
	 * Intent extra key; when it is absent, bookingUrl stays null and the fragment is given null.
	 */
	public static final String EXTRA_BOOKING_URL = "bookingUrl";
	public static final String RECEIPT = "receipt";

	private String bookingUrl;

	/**
	 * True only for a non-null URL containing "receipt" anywhere, e.g. ".../booking/receipt?id=3";
	 * a null URL counts as not a receipt page.
	 */
	private static boolean isReceiptPage(String url) {
		if(url != null) {
			return url.contains(RECEIPT);
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		
		final Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(EXTRA_BOOKING_URL)) {
			this.bookingUrl = extras.getString(EXTRA_BOOKING_URL);
		}

		webViewFragment = new WebViewFragment();
		webViewFragment.setUrl(bookingUrl);

		// replace rather than add, so the booking fragment is the only one in content_frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, webViewFragment).commit();
	}

	@Override
	public void onBackPressed() {

		// Looks at the first fragment the manager holds, not the webViewFragment field; if there
		// is none, or it is not a WebViewFragment, the press does nothing.
		if(getSupportFragmentManager().getFragments().size() > 0 
				&& getSupportFragmentManager().getFragments().get(0) instanceof WebViewFragment) {
			final WebViewFragment f = (WebViewFragment) getSupportFragmentManager().getFragments().get(0);
			// With page history present, one press goes back one page and returns without showing
			// the dialog.
			if (f.canGoBack()) {
				f.goBack();
				return;
			} else {
				presentExitConfirmationDialog();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// On a receipt page the dialog is skipped and the press falls through to the
			// superclass, as do all other item ids.
			if(webViewFragment != null && !isReceiptPage(webViewFragment.getUrl())) {
				presentExitConfirmationDialog();
				return true;
			}
		} break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void presentExitConfirmationDialog() {
		DialogUtils.showAlert(this,
				false,
				getString(R.string.alert_booking_title_alert),
				getString(R.string.alert_booking_close_message),
				getString(R.string.alert_yes),
				getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// The request starts before finish() on AsyncTask's executor, so it keeps running
				// after the activity closes.
				if(webViewFragment.hasAbandonUrl()) {
					new BackgroundHttpRequest().execute(
							webViewFragment.getAbandonUrl());
				}
				finish();
			}
		},
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Uses only the first argument and skips a null or empty URL; the connection is opened and its
	 * stream closed without reading the body, so any exception is swallowed.
	 */
	private class BackgroundHttpRequest extends AsyncTask<String, Void, Void> {
	    @Override
	    protected Void doInBackground(final String... strings) {
	      if(strings.length >= 1) {
	    	  final String url = strings[0];
	    	  if(!TextUtils.isEmpty(url)) {
			      try {
			    	VoxLog.log("Opening background HTTP request to " + url); 
				    URL cURL = new URL(url);
				    InputStream in = cURL.openConnection().getInputStream();
				    if(in != null) {
				    	in.close();
				    }
			      } catch (Exception e) {
			    	  // Failures are ignored
			      }
	    	  }
	      }
	      return null;
	    }
	}

	@Override
	public String getTrackingScreenName() {
		return "BOOKING";
	}
}
