package com.dalnevia.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The intent of this class is to abstract generic operations that involve file handling
 */
public class FileUtils {

    /**
     * Obtains the content of a text based asset file as a string
     * @param context  App context required by {@link android.content.res.AssetManager}
     * @param filename Name of the file
     * @return Contents of the file as a string if successfully read, otherwise an empty string
     */
    public static String getStringFromAssetsFile(Context context, String filename) {
        // Lines are joined without separators, so "a\nb" becomes "ab". That is harmless for JSON
        // but not for line-sensitive text.
        StringBuilder sb = new StringBuilder();
        try {
            InputStream assetsFileStream = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetsFileStream, "UTF-8"));

            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            // close() is skipped when reading throws, so the stream stays open on error.
            reader.close();
        } catch (IOException e) {
            VoxLog.exceptionLog(e);
        }

        return sb.toString();
    }

}
