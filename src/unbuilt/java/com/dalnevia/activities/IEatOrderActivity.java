/*
 * Shows the web page given by the intent's url extra inside a WebViewFragment and guards leaving
 * it while an order is open. onCreate reads optional title, url and touch-disabled extras; the
 * title sets the screen title and is also the tracking name. Back and the Up button both test the
 * fragment's current URL with isOrderPage. On an order page each shows a confirmation dialog;
 * otherwise Back returns to RootActivity and Up falls to the default handling.
 */
package com.dalnevia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.fragments.WebViewFragment;
import com.dalnevia.utils.DialogUtils;
import com.dalnevia.utils.VoxLog;

public class IEatOrderActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_TOUCH_DISABLED = "isTouchDisabled";

    public static final String ORDER = "order";
    public static final String RECEIPT = "receipt";

    private WebViewFragment webViewFragment;
    private String orderUrl;
    private String title;

    /**
     * A URL counts as an order page when it contains "order" anywhere and no "receipt"; for
     * example ".../order/123" gives true, ".../order/receipt" gives false, and null gives false.
     */
    private static boolean isOrderPage(String url) {
        if (url != null) {
            VoxLog.log(url);
            if (url.contains(ORDER) && !url.contains(RECEIPT)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent has no extras, and the containsKey calls below
        // would then throw, so callers must pass extras.
        final Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey(EXTRA_TITLE)) {
            title = bundle.getString(EXTRA_TITLE);
            if (title != null) {
                setTitle(title.toUpperCase());
            }
        }

        setContentView(R.layout.activity_fragment);

        // Without a url extra no fragment is created, webViewFragment stays null, and Back and Up
        // skip the confirmation.
        if (bundle.containsKey(EXTRA_URL)) {

            orderUrl = bundle.getString(EXTRA_URL);
            this.webViewFragment = new WebViewFragment();
            webViewFragment.setUrl(orderUrl);

            if (bundle.containsKey(EXTRA_IS_TOUCH_DISABLED)) {

                // disablePageLoads is called only when the extra is present and true.
                if (bundle.getBoolean(EXTRA_IS_TOUCH_DISABLED)) {
                    webViewFragment.disablePageLoads();
                }
            }

            this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, webViewFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {

        // Off an order page, Back does not finish this activity itself; it starts RootActivity
        // with CLEAR_TOP, clearing activities above an existing RootActivity. NEW_TASK is set
        // because the start goes through the application context.
        if (webViewFragment != null && isOrderPage(webViewFragment.getUrl())) {
            presentExitConfirmationDialog();
        } else {
            Intent intent = new Intent(Application.getContext(), RootActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(intent);
        }
    }

    private void presentExitConfirmationDialog() {

        DialogUtils.showAlert(
                IEatOrderActivity.this,
                false,
                getString(R.string.ieat_alert_order_title_alert),
                getString(R.string.ieat_alert_order_close_message),
                getString(R.string.alert_yes),
                getString(R.string.alert_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes this activity and then returns to RootActivity the
                        // same way as Back; Cancel only closes the dialog.
                        IEatOrderActivity.this.finish();

                        Intent intent = new Intent(Application.getContext(), RootActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        Application.getContext().startActivity(intent);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Returns null when no title extra was given.
     */
    @Override
    public String getTrackingScreenName() {
        return title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up is consumed here only on an order page; otherwise the case falls through to the
            // superclass handling.
            case android.R.id.home:
                if (webViewFragment != null && isOrderPage(webViewFragment.getUrl())) {
                    presentExitConfirmationDialog();
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }
}
