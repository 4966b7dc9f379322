/*
 * Sends a request to a URL in the background and ignores the reply. call opens the connection,
 * gets the response stream only so the request is made, and then closes that stream. An empty or
 * null URL skips the request.
 */
package com.dalnevia.concurrent;

import android.text.TextUtils;

import com.dalnevia.utils.VoxLog;

import java.io.InputStream;
import java.net.URL;

public class BackgroundHttpRequest implements AsynchronousTask {

    private final String url;

    public BackgroundHttpRequest(String url) {
        this.url = url;
    }

    @Override
    public Boolean call() throws Exception {
        if (!TextUtils.isEmpty(this.url)) {
            InputStream response = null;
            try {
                VoxLog.log(String.format("Opening background HTTP request to %s", this.url));
                URL url = new URL(this.url);
                response = url.openConnection().getInputStream();
            }
            catch (Exception e) {
                // Failures are ignored
            }
            finally {
                if (response != null) response.close();
            }
        }
        // Returns true even when the request failed, so callers can't detect failures.
        return true;
    }

}
