/*
 * Manages the app's interface language, limited to English and Arabic. It applies the stored
 * locale and its layout direction to resources, narrows a requested language to a supported one,
 * reads a single string in another language, and reports whether a locale is right-to-left.
 */
package com.dalnevia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.dalnevia.models.Region;
import com.dalnevia.utils.AppSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Language {

    public static final String DEFAULT_LANGUAGE = "en";
    public static final String ARABIC_LANGUAGE = "ar";

    private static final List<String> AVAILABLE_LANGUAGES = Arrays.asList("en", "ar");

    /**
     * Changes the passed Resources in place, so strings and layout direction read from them
     * afterwards follow AppSettings.getLocale().
     */
    public static void updateContext(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        Locale locale = AppSettings.getLocale();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String determineAvailableLanguage(String language) {
        // For example "ar" is kept, while "fr" or null falls back to "en".
        if (AVAILABLE_LANGUAGES.contains(language)) {
            return language;
        }

        return DEFAULT_LANGUAGE;
    }

    public static String localize(Activity activity, int resourceId, String language) {
        // The copy and the configuration context leave the activity's own resources untouched;
        // only this one lookup uses the requested language.
        Configuration overrideConfiguration = new Configuration(activity.getResources().getConfiguration());
        Locale requiredLocale = new Locale(language);
        overrideConfiguration.setLocale(requiredLocale);
        Context uiContext = activity.createConfigurationContext(overrideConfiguration);
        Resources uiResources = uiContext.getResources();
        return uiResources.getString(resourceId);
    }

    public static boolean rtl() {
        return TextUtils.getLayoutDirectionFromLocale(AppSettings.getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean rtl(Region region) {
        return TextUtils.getLayoutDirectionFromLocale(new Locale(region.getLanguageCode(), region.getRegionCode())) == View.LAYOUT_DIRECTION_RTL;
    }
}
