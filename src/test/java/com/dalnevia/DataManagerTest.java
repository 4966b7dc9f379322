/*
 * Calls DataManager's start-up downloads directly against the stub server and checks what they
 * leave in the store, the settings and the request log. fetch hands one Result to a download and
 * waits through await, which keeps idling the main looper until a callback sets ok. Result
 * implements Retrofit's Callback and the app's own callback interfaces, so one object fits every
 * download method. The failure test stops the server and later restarts it on the same port, so
 * the configured API address still works for the retry.
 */
package com.dalnevia;

import android.os.Looper;

import com.dalnevia.data.CinemaProvider;
import com.dalnevia.data.CompletionCallback;
import com.dalnevia.data.DataProvider;
import com.dalnevia.data.Id;
import com.dalnevia.data.MovieProvider;
import com.dalnevia.data.OrderProvider;
import com.dalnevia.data.RegionProvider;
import com.dalnevia.data.SessionProvider;
import com.dalnevia.data.Store;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.dataManagers.FeatureManager;
import com.dalnevia.dataManagers.PersonalisationManager;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.models.FeatureResponse;
import com.dalnevia.models.Order;
import com.dalnevia.models.Region;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.stub.StubServer;
import com.dalnevia.utils.AppSettings;

import org.junit.Test;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start-up downloads, called the way LoadingActivity calls them, against the stub server. */
public class DataManagerTest extends AppTestBase {

    @Test
    public void setupLoadsRegionsAndCinemas() {
        assertTrue(fetch(DataManager::fetchSetup));

        assertEquals(List.of("United Arab Emirates", "Saudi Arabia"),
                RegionProvider.fetchAll().stream().map(Region::getRegionName).collect(Collectors.toList()));
        // The Saudi region's base URL is also the stub server, so both regions are served from it.
        assertEquals(server.baseUrl(), RegionProvider.fetch(new Locale("en", "SA")).getBaseUrl());
        List<String> cinemas = CinemaProvider.fetchAll(AppSettings.getLocale()).stream()
                .map(Cinema::getName).collect(Collectors.toList());
        assertTrue(cinemas.toString(), cinemas.containsAll(List.of("Harbour Point", "Palm Gardens", "Desert Rose")));
        // Olaya Square is missing from the current locale's cinemas, yet the Saudi locale can
        // still fetch it, so cinemas are stored per region.
        assertFalse(cinemas.contains("Olaya Square"));
        assertNotNull(CinemaProvider.fetch(new Locale("en", "SA"), "olaya-square"));
    }

    @Test
    public void bulkImportFillsTheStoreAndIsSkippedWhileFresh() {
        assertTrue(fetch(DataManager::fetchBulk));

        Locale locale = AppSettings.getLocale();
        assertTrue(DataProvider.isValid());
        assertEquals("Starfall Rangers", MovieProvider.fetch(locale, Id.of("M1002")).getTitle());
        assertFalse(SessionProvider.fetchAllForCinema(locale, Id.of("101")).isEmpty());
        assertEquals("AE-en.json.gz", AppSettings.getLastBulkFilename(false));
        assertEquals(server.baseUrl(), AppSettings.getRegionBaseUrl());
        assertEquals(1, requests("/bulk/AE-en.json.gz"));

        assertTrue(fetch(DataManager::fetchBulk));
        // Within the freshness period the second call requests neither the location nor the file,
        // so both counts stay at one.
        assertEquals(1, requests("/bulk/location"));
        assertEquals(1, requests("/bulk/AE-en.json.gz"));

        // A new process within the half hour starts with an empty store and must download again.
        Store.shared().deleteAll();
        assertTrue(fetch(DataManager::fetchBulk));
        // The file count rises to two, so freshness alone does not skip the download once the
        // store is empty.
        assertEquals(2, requests("/bulk/AE-en.json.gz"));
        assertTrue(DataProvider.isValid());
    }

    @Test
    public void bulkFetchWhileTheFileIsDownloadingStartsNoSecondDownload() {
        Result<BulkResponse> first = new Result<>();
        DataManager.fetchBulk(first);
        // Waiting until the file request is logged makes the second call arrive while the first
        // download is still running.
        await(() -> requests("/bulk/AE-en.json.gz") > 0);
        // As when the loading screen starts again before the file is in.
        DataManager.fetchBulk(new Result<>());
        // Only the first Result is awaited; the outcome of the second is not checked.
        await(() -> first.ok != null);
        assertTrue(first.ok);
        assertEquals(1, requests("/bulk/location"));
    }

    @Test
    public void featuresPersonalisationAndPrepareNowLoad() {
        // Features and personalisation are process-wide singletons that may hold values from an
        // earlier test, so they are reset first and the asserts show only what the downloads set.
        FeatureManager.instance().update(new FeatureResponse());
        PersonalisationManager.instance().clearMovies();

        assertTrue(fetch(DataManager::fetchFeatures));
        assertTrue(FeatureManager.instance().isFiltersEnabled());
        assertTrue(FeatureManager.instance().isCountdownEnabled());

        assertTrue(fetch(DataManager::fetchPersonalisation));
        // The expected value 0 for M1002 is a stored entry; a missing key would give null from
        // get.
        assertEquals(Integer.valueOf(0), PersonalisationManager.instance().getMovies().get("M1002"));
        assertTrue(PersonalisationManager.instance().hasMovie("M1003"));

        assertTrue(fetch(DataManager::fetchPrepareNow));
        List<Order> orders = OrderProvider.fetchAllUpComing();
        assertEquals(1, orders.size());
        assertEquals("IE-5001", orders.get(0).collectionId);
    }

    @Test
    public void stoppedServerGivesTheFailurePathAndARetryRecovers() {
        // The port is taken by removing every non-digit from the base URL, so the URL must contain
        // no digits other than the port.
        int port = Integer.parseInt(server.baseUrl().replaceAll("\\D+", ""));
        server.stop();
        FeatureManager.instance().update(new FeatureResponse());

        assertFalse(fetch(DataManager::fetchSetup));
        assertFalse(fetch(DataManager::fetchBulk));
        assertFalse(fetch(DataManager::fetchFeatures));
        assertFalse(fetch(DataManager::fetchPersonalisation));
        assertTrue("prepare-now completes either way", fetch(DataManager::fetchPrepareNow));
        assertFalse(FeatureManager.instance().isFiltersEnabled());
        assertTrue(RegionProvider.fetchAll().isEmpty());
        assertFalse(DataProvider.isValid());
        // A last-update time of zero means no bulk import was recorded, which is also why the
        // retry below downloads.
        assertEquals(0, AppSettings.getLastBulkUpdateTime());

        // The same port is needed because AppSettings still holds the API and region addresses
        // taken from the old server.
        server = StubServer.start(port);
        assertTrue(fetch(DataManager::fetchBulk));
        assertTrue(DataProvider.isValid());
    }

    /** Runs one download with a callback of every kind the loading screen uses; true on success. */
    static <T> boolean fetch(Consumer<Result<T>> download) {
        Result<T> result = new Result<>();
        download.accept(result);
        // Blocks until some callback has run, or until await's deadline fails the test.
        await(() -> result.ok != null);
        return result.ok;
    }

    /** Idles the main looper (where Retrofit delivers) while other threads finish, until done. */
    static void await(BooleanSupplier done) {
        // The deadline is 30 seconds of wall-clock time from the first check.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("the callback never ran");
            // Retrofit's callbacks are posted to the main looper and run only when it is idled, so
            // without this the flag would never be set.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets the download's background thread make progress between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the callback posted after it set the flag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class Result<T> implements Callback<T>, GenericCallback, CompletionCallback {
        /**
         * The field is volatile because it is written from the callback and read by the polling
         * loop; null means no callback has run yet.
         */
        volatile Boolean ok;

        @Override public void onResponse(Call<T> call, Response<T> response) { ok = true; }
        @Override public void onFailure(Call<T> call, Throwable t) { ok = false; }
        @Override public void onSuccess() { ok = true; }
        @Override public void onFailure() { ok = false; }
        /**
         * onComplete counts as success, the same as onResponse and onSuccess.
         */
        @Override public void onComplete() { ok = true; }
    }
}
