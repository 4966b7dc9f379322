/*
 * Decompresses gzip streams, either fully into an in-memory byte buffer or lazily as a character
 * reader. Both helpers log any IOException and return null, so callers must check the result.
 */
package com.dalnevia.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    public static ByteArrayOutputStream gunzip(InputStream inputStream) {
        byte[] bytes = new byte[1024];
        int bytesRead;

        try {
            BufferedInputStream in = new BufferedInputStream(new GZIPInputStream(inputStream));
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Copies up to 1024 decompressed bytes per pass; read returns -1 at end of data,
            // ending the loop.
            while ((bytesRead = in.read(bytes)) > 0) {
                out.write(bytes, 0, bytesRead);
            }
            in.close();
            out.close();

            return out;
        } catch (IOException e) {
            VoxLog.exceptionLog(e);
        }

        return null;
    }

    public static Reader getGunzippedReader(InputStream inputStream) {
        try {
            // The gzip header is read here, so a non-gzip stream fails at once; the reader uses
            // the platform default charset and the caller must close it.
            return new InputStreamReader(new BufferedInputStream(new GZIPInputStream(inputStream)));
        } catch (IOException e) {
            VoxLog.exceptionLog(e);
        }

        return null;
    }
}
