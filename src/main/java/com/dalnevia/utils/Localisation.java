/*
 * Splits a string resource on the "::" delimiter into a fixed-size list backed by the split array;
 * a null context gives an empty list.
 */
package com.dalnevia.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Localisation {

    private static final String DELIMITER = "::";

    private Localisation() {
    }

    public static List<String> split(Context context, int resId) {
        if (context == null) {
            return Collections.emptyList();
        }
        String data = context.getString(resId);
        return Arrays.asList(data.split(DELIMITER));
    }

}
