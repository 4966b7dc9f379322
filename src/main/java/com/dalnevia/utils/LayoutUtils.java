/*
 * Converts between dp and pixels using the display density, dividing densityDpi by 160, the
 * baseline density. A null context falls back to the application context; if that is also null,
 * the failure is logged and 0 is returned.
 */
package com.dalnevia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dalnevia.Application;
import com.dalnevia.crashHandling.CrashManager;

public class LayoutUtils {
    // region convertDpToPixel

    public static float convertDpToPixel(float dp, Context context) {
        if (context != null)
        {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Example: densityDpi 480 gives a factor of 3, so 10 dp becomes 30 px.
            return dp * (metrics.densityDpi / 160f);
        }
        else
        {
            if(Application.getContext() != null) {
                Resources resources = Application.getContext().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                return dp * (metrics.densityDpi / 160f);
            }
            else
            {
                // Callers get 0 instead of an exception, so any size built from it collapses to
                // zero.
                CrashManager.Companion.getSharedCrashManager().logCrash(new Exception("Error getting context object for pixel conversion from DP"));
                return 0;
            }
        }
    }

    // endregion

    // region convertPixelsToDp

    public static float convertPixelsToDp(float px, Context context){
        if(context != null){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Inverse of convertDpToPixel: at densityDpi 320, 50 px is 25 dp.
            return px / (metrics.densityDpi / 160f);
        }
        else
        {
            if(Application.getContext() != null) {
                Resources resources = Application.getContext().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                return px / (metrics.densityDpi / 160f);
            }
            else
            {
                CrashManager.Companion.getSharedCrashManager().logCrash(new Exception("Error getting context object for pixel conversion to DP"));
                return 0;
            }
        }
    }

    //endregion
}
