/*
 * Reads a classpath resource named by a Resource into a UTF-8 string. It returns null for a null
 * context or resource, an empty path, or a resource the class loader cannot find.
 */
package com.dalnevia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceLoader {
    public static String fromClasspath(Context context, Resource resource) throws IOException {
        if (context == null || resource == null) return null;
        String file = resource.getPath();
        if (TextUtils.isEmpty(file)) return null;
        InputStream fin = null;
        String resourceString = null;
        try {
            // This class's own loader is used. If getClassLoader returns null, fin stays null and
            // the method returns null.
            ClassLoader classLoader = ResourceLoader.class.getClassLoader();
            if (classLoader != null) {
                fin = classLoader.getResourceAsStream(file);
            }
            if (fin != null) {
                // Reads until the end of the stream, however many bytes each read returns.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = fin.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                resourceString = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            VoxLog.log(e.getLocalizedMessage());
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
        return resourceString;
    }
}
