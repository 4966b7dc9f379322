package com.dalnevia.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnevia.R;
import com.dalnevia.activities.DebugActivity;
import com.dalnevia.activities.ExperienceActivity;
import com.dalnevia.activities.RegionSelectionActivity;
import com.dalnevia.activities.WebViewActivity;
import com.dalnevia.models.Page;
import com.dalnevia.models.Region;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.FontsHelper;
import com.dalnevia.utils.GoogleTagManagerHelper;
import com.dalnevia.utils.Image;
import com.dalnevia.utils.VoxLog;

import java.util.Calendar;
import java.util.List;

public class SettingsFragment extends BaseFragment {

    private ListView listView;
    private TextView copyrightTextView;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.navbar_general_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackActivity();

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        FontsHelper.setupTextViewFont(getActivity(), rootView);

        listView = rootView.findViewById(R.id.settings_listview);
        copyrightTextView = rootView.findViewById(R.id.copyright_label);

        setCopyrightText();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Context context = getContext();
        // Rows are inserted into this list, so Page.fetchAllPages must return a list that can be
        // modified.
        final List<Page> pages = Page.fetchAllPages(AppSettings.getLocale());
        // The click handler looks rows up by position in this same list, so this order (region at
        // 0, experience at 1) is also the order the taps map to.
        pages.add(0, fetchRegionSelectionPage());
        pages.add(1, fetchExperiencePage());

        PagesAdapter pagesAdapter = new PagesAdapter(context, R.layout.row_setting, R.id.row_setting_text, pages);
        listView.setAdapter(pagesAdapter);

        // The debug row is added after the adapter is built, at the end of the list the click
        // handler reads.
        pages.add(fetchDebugPage());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Page page = pages.get(position);
                String pageUrl = page.getUrl();

                // Tested before the http branch, so any URL containing "market", web or not, goes
                // to an outside viewer; if no app can handle it, the failure is only logged.
                if (pageUrl != null && pageUrl.contains("market")) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        VoxLog.exceptionLog(e);
                    }
                } else if (pageUrl != null && (pageUrl.startsWith("http") || pageUrl.startsWith("https"))) {
                    //Push GTM event
                    GoogleTagManagerHelper.pushOpenScreenEvent(getContext(), page.getName());

                    // Web links log a GTM screen event and a link-clicked event named after the
                    // page, then open in WebViewActivity with the page name as title.
                    Bundle bundle = new Bundle();
                    bundle.putString("link_title", page.getName());

                    AnalyticsEvent.track(null, getContext(), "VOX_Link_Clicked", bundle);

                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", pageUrl);
                    intent.putExtra("title", page.getName());

                    context.startActivity(intent);
                } else if (page.getPageId().equals("region_settings")) {
                    // Rows without a web URL are routed by page id; an id that matches none of the
                    // three does nothing.
                    Intent intent = new Intent(context, RegionSelectionActivity.class);
                    context.startActivity(intent);
                } else if (page.getPageId().equals("experience_settings")) {
                    Intent intent = new Intent(context, ExperienceActivity.class);
                    context.startActivity(intent);
                } else if (page.getPageId().equals("debug_settings")) {
                    Intent intent = new Intent(context, DebugActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    private void trackActivity() {
        GoogleTagManagerHelper.pushOpenScreenEvent(getContext(), "SETTINGS");

        Bundle bundle = new Bundle();
        bundle.putString("screen_title", "Settings View");
        AnalyticsEvent.track(null, getContext(), "VOX_Screen_Loaded", bundle);
    }

    /**
     * Takes the row's image and name from the locale's region; for example, region "North" with
     * language "English" gives "North - English". With no region, the row reads "Select Region"
     * and has no image.
     */
    static private Page fetchRegionSelectionPage() {
        Page page = new Page();
        page.setPageId("region_settings");

        Region region = Region.fetchRegion(AppSettings.getLocale());
        if (region != null) {
            page.setImageUrl(region.getImageUrl());
            page.setName(region.getRegionName() + " - " + region.getLanguageName());
        } else {
            page.setName("Select Region");
        }
        return page;
    }

    private Page fetchExperiencePage() {
        Page page = new Page();
        page.setPageId("experience_settings");
        page.setName(getContext().getString(R.string.wtw_page_title));
        return page;
    }

    /**
     * The debug_settings id gets the debug drawable in PagesAdapter and opens DebugActivity when
     * tapped.
     */
    private Page fetchDebugPage() {
        Page page = new Page();
        page.setPageId("debug_settings");
        page.setName(getContext().getString(R.string.debug_page_title));
        return page;
    }

    void setCopyrightText() {
        // The year is read from the device calendar each time the view is built.
        String yearText = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        copyrightTextView.setText(String.format("© %s VOX Cinemas. All rights protected.", yearText));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Extends ArrayAdapter's text binding with a per-row image, taken from the page's image URL or
     * chosen by page id.
     */
    public static class PagesAdapter extends ArrayAdapter<Page> {

        private int textViewResourceId;

        private PagesAdapter(Context context, int resource, int textViewResourceId, List<Page> objects) {
            super(context, resource, textViewResourceId, objects);
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and binds its text; the name is then set
            // again on the view found by textViewResourceId.
            View view = super.getView(position, convertView, parent);

            Page page = getItem(position);
            TextView textView = view.findViewById(textViewResourceId);
            textView.setText(page.getName());


            ImageView imageView = view.findViewById(R.id.row_setting_image);
            // Image URLs load lazily. Rows without one get a fixed drawable chosen by page id, or
            // null, so a reused row drops the previous row's image.
            if (page.getImageUrl() != null) {
                VoxLog.log(page.getImageUrl());
                Image.lazyload(page.getImageUrl(), imageView, 0);
            } else {
                if (page.getPageId().equals("experience_settings")) {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.settings_experience));
                } else if (page.getPageId().equals("debug_settings")) {
                    imageView.setImageDrawable(getContext().getDrawable(R.drawable.settings_debug));
                } else {
                    imageView.setImageDrawable(null);
                }

            }

            return view;
        }
    }
}
