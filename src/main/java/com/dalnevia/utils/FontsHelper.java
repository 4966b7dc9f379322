/*
 * Loads the regular and bold app fonts from assets once each and caches them in static fields for
 * reuse by text views and spans. The no-argument getters use the application context. If loading
 * fails, the error is logged and null is returned, and the next call tries again because the cache
 * is still null.
 */
package com.dalnevia.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import com.dalnevia.Application;
import com.dalnevia.crashHandling.CrashManager;

public class FontsHelper {

    private static Typeface typefaceNormal;
    private static Typeface typefaceBold;

    public static Typeface getTypeface() {
        return getTypeface(Application.getContext());
    }

    public static void setTypeface(TextView textView) {

        if (textView != null) {

            textView.setTypeface(FontsHelper.getTypeface());
        }
    }


    public static Typeface getTypeface(Context context) {

        if (typefaceNormal == null) {

            try {
                typefaceNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Effra_Rg.ttf");
            }
            catch (Exception e) {

                VoxLog.exceptionLog(e);
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }
        }

        return typefaceNormal;
    }

    public static Typeface getTypefaceBold() {
        return getTypefaceBold(Application.getContext());
    }

    public static void setTypefaceBold(TextView textView) {

        if (textView != null) {

            textView.setTypeface(FontsHelper.getTypefaceBold());
        }
    }


    public static Typeface getTypefaceBold(Context context) {

        if (typefaceBold == null) {

            try {
                typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Effra_Bd.ttf");
            }
            catch (Exception e) {

                VoxLog.exceptionLog(e);
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }
        }

        return typefaceBold;
    }

    /**
     * Applies the cached bold typeface to spanned text for both measuring and drawing, so layout
     * and rendering match. It reads the field directly, so getTypefaceBold must have loaded it
     * first; otherwise a null typeface is set.
     */
    public static class BoldTypefaceSpan extends MetricAffectingSpan {

        @Override
        public void updateMeasureState(TextPaint p) {

            p.setTypeface(typefaceBold);
            // Adds subpixel positioning while keeping the paint's other flags.
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {

            tp.setTypeface(typefaceBold);
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
