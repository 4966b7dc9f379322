package com.dalnevia.dataManagers;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalnevia.Application;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.models.Classification;
import com.dalnevia.models.Experience;
import com.dalnevia.models.LocalisedCinema;
import com.dalnevia.models.Movie;
import com.dalnevia.models.Page;
import com.dalnevia.models.Region;
import com.dalnevia.models.Session;
import com.dalnevia.models.VoxBaseModel;
import com.dalnevia.utils.GoogleTagManagerHelper;
import com.dalnevia.utils.GzipUtils;
import com.dalnevia.utils.VoxLog;

import java.io.InputStream;
import java.io.Reader;

import junit.framework.Assert;

import okhttp3.Response;

/**
 * This module handles the bulk import and data parse work
 */

public class BulkImporter {

    /**
     * Handler to continue the parse chain
     */
    interface BulkImportCallback {
        void taskComplete(boolean status);
    }

    /**
     * This method will handle the gzip decomp, the Gson parse and the database save all async so no UI thread work here.
     * @param response the gzipped bulk response
     * @param callback notified with the import result, may be null
     */
    public static void importBulkData(final Response response, final BulkImporter.BulkImportCallback callback) {

        // Decompression, parsing and the database rewrite all run off the UI thread; only the
        // callback runs on the main thread, in onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                boolean status = false;

                long taskStartTS = System.currentTimeMillis();

                InputStream bodyInputStream;
                Reader inputStreamReader;

                try {

                    // A failed assertion throws an Error rather than an Exception, so neither
                    // catch block handles it; it escapes the background task instead of giving a
                    // false status.
                    Assert.assertNotNull("The response is NULL", response);
                    Assert.assertNotNull("The response body is NULL", response.body());

                    bodyInputStream = response.body().byteStream();
                    inputStreamReader = GzipUtils.getGunzippedReader(bodyInputStream);

                    // for timing
                    VoxLog.log("importBulkData: A: " + (System.currentTimeMillis() - taskStartTS) + "ms");
                    taskStartTS = System.currentTimeMillis();



                    Gson gson = VoxGsonBuilder.getVoxGson();
                    // The whole response is parsed before the tables are dropped, so malformed
                    // JSON leaves the existing data in place.
                    BulkResponse bulkResponse = gson.fromJson(inputStreamReader, BulkResponse.class);

                    // for timing
                    VoxLog.log("importBulkData: B: " + (System.currentTimeMillis() - taskStartTS) + "ms");
                    taskStartTS = System.currentTimeMillis();

                    // remove the existing tables; the drop and the save share one transaction,
                    // so a null parse result or a failed save rolls the drop back
                    ActiveAndroid.beginTransaction();
                    VoxBaseModel.dropDb();

                    // for timing
                    VoxLog.log("importBulkData: C: " + (System.currentTimeMillis() - taskStartTS) + "ms");
                    taskStartTS = System.currentTimeMillis();

                    // If saving fails after the drop, the transaction is left unmarked, the
                    // existing data stays in place, and status is still false.
                    bulkResponse.safeSave();
                    ActiveAndroid.setTransactionSuccessful();

                    // for timing
                    VoxLog.log("importBulkData: D: " + (System.currentTimeMillis() - taskStartTS) + "ms");
                    taskStartTS = System.currentTimeMillis();

                    status = true;

                } catch (JsonSyntaxException jse) {
                    VoxLog.exceptionLog(jse);
                    status = false;
                } catch (Exception ex) {
                    // log the event for GTM
                    GoogleTagManagerHelper.pushBulkErrorEvent(Application.getContext(), "Failed to decompress or parse the received bulk file");
                    VoxLog.exceptionLog(ex);
                    status = false;
                } finally {
                    if (ActiveAndroid.inTransaction()) {
                        ActiveAndroid.endTransaction();
                    }
                    // The body is closed on success and failure alike, which releases the
                    // connection.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }

                    // for timing
                    VoxLog.log("importBulkData: E: " + (System.currentTimeMillis() - taskStartTS) + "ms");
                    // The finally block logs row counts on success and on failure alike, which
                    // shows how much survived a failed import.
                    taskStartTS = System.currentTimeMillis();

                    // log the number of models we have in the app database
                    VoxLog.log("Regions imported:" + Region.countAll());
                    VoxLog.log("Classifications imported:" + Classification.count());
                    VoxLog.log("Experiences imported:" + Experience.countAll());
                    VoxLog.log("Cinemas imported:" + LocalisedCinema.countAll());
                    VoxLog.log("Movies imported:" + Movie.countAll());
                    VoxLog.log("Sessions imported:" + Session.countAll() + "  of which valid:" + Session.countAllAvailable());
                    VoxLog.log("Pages imported:" + Page.countAll());

                    VoxLog.log("importBulkData: F: " + (System.currentTimeMillis() - taskStartTS) + "ms");


                }

                return status;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                super.onPostExecute(status);
                if( callback != null ) { callback.taskComplete(status); }
            }
        }.execute();
    }
}
