/*
 * Checks the rules the app applies to its stored data, through static settings and shared managers
 * rather than the UI. Several tests change process-wide state, the default time zone and the
 * active filters, and restore puts both back after each test. The filter and promotion tests first
 * import the stub's bulk file with DataManagerTest.fetch, because categories, sessions and
 * promotions come from that file.
 */
package com.dalnevia;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnevia.data.CinemaProvider;
import com.dalnevia.data.CollectionProvider;
import com.dalnevia.data.FilterProvider;
import com.dalnevia.data.Id;
import com.dalnevia.data.PromotionCallback;
import com.dalnevia.data.SessionProvider;
import com.dalnevia.data.Store;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.dataManagers.PromotionManager;
import com.dalnevia.dataManagers.VoxGsonBuilder;
import com.dalnevia.models.CollectionModel;
import com.dalnevia.models.Message;
import com.dalnevia.models.Promotion;
import com.dalnevia.models.Session;
import com.dalnevia.models.cinema.CinemaSelectorModel;
import com.dalnevia.models.filters.Category;
import com.dalnevia.models.filters.Filter;
import com.dalnevia.models.filters.Option;
import com.dalnevia.models.movie.MovieCard;
import com.dalnevia.utils.ActiveFilterManager;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static com.dalnevia.DataManagerTest.await;
import static com.dalnevia.DataManagerTest.fetch;
import static com.dalnevia.dateSelector.DateSelectorAdapterKt.getStringForDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the start-up data rests on: messages, recent cinemas, the date strip, filters, promotions. */
public class DataRulesTest extends AppTestBase {

    /**
     * The default is captured when the test instance is built, before any test changes it, so
     * restore can reset it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(defaultZone);
        ActiveFilterManager.shared().clearActiveFilters();
    }

    @Test
    public void messagesShowOnceUnlessRecurringAndOldViewsAreForgotten() {
        Message once = message("m-once", false), recurring = message("m-recurring", true), old = message("m-old", false);
        // The first call answers true and also records the view, so the second call returns false.
        assertTrue(AppSettings.shouldShowMessage(once));
        assertFalse(AppSettings.shouldShowMessage(once));
        assertTrue(AppSettings.shouldShowMessage(recurring));
        assertTrue(AppSettings.shouldShowMessage(recurring));

        // A view recorded 31 days ago by an earlier run, next to today's.
        long monthAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31);
        // This writes the JSON under viewedMessages straight into the settings file, with dates in
        // epoch milliseconds; commit writes synchronously before the clean runs.
        preferences().edit().putString("viewedMessages", "{\"messages\":[{\"uuid\":\"m-old\",\"date\":" + monthAgo
                + "},{\"uuid\":\"m-once\",\"date\":" + System.currentTimeMillis() + "}]}").commit();
        AppSettings.cleanViewedMessages();
        assertFalse(AppSettings.shouldShowMessage(once));
        // m-old was never shown in this run, so getting true proves its 31-day-old record was
        // removed while today's m-once record was kept.
        assertTrue(AppSettings.shouldShowMessage(old));
    }

    @Test
    public void recentCinemasAreNewestFirstWithoutRepeatsAndCapped() {
        // Selecting 101 again moves it to the front instead of adding a duplicate, which gives
        // 101, 103, 102.
        for (String id : List.of("101", "102", "103", "101")) AppSettings.setLastSelectedCinema(cinema(id), false);
        assertEquals(List.of("101", "103", "102"), recentIds());

        // A fourth distinct cinema pushes out the oldest, 102, so the list holds at most three.
        AppSettings.setLastSelectedCinema(cinema("201"), false);
        assertEquals(List.of("201", "101", "103"), recentIds());
        // The stored entry keeps the model's name, not only its id.
        assertEquals("Cinema 201", AppSettings.getLastSelectedCinemas().get(0).getName());

        // Movie details may store the all-cinemas choice: it is no recent cinema, and single-cinema
        // screens get the latest real cinema.
        AppSettings.setLastSelectedCinema(CinemaSelectorModel.ALL_CINEMAS_OPTION, false);
        assertEquals(List.of("201", "101", "103"), recentIds());
        assertEquals("201", AppSettings.getLastSelectedCinema(false).getId());
        // With true the call returns the all-cinemas option itself, the same instance that was
        // stored.
        assertSame(CinemaSelectorModel.ALL_CINEMAS_OPTION, AppSettings.getLastSelectedCinema(true));
    }

    @Test
    public void dateStripLabelsFollowThePseudoMidnight() {
        Context context = RuntimeEnvironment.getApplication();

        // The test relies on 2 am falling before MIDNIGHT_HOUR_OFFSET: at that hour today's
        // calendar date is labelled Tonight and tomorrow's is labelled Today.
        atLocalHour(2);
        assertEquals("Tonight", getStringForDate(context, day(0)));
        assertEquals("Today", getStringForDate(context, day(1)));

        // From the offset hour on, labels follow the calendar, and days after tomorrow get a
        // formatted date.
        atLocalHour(AppSettings.MIDNIGHT_HOUR_OFFSET);
        assertEquals("Today", getStringForDate(context, day(0)));
        assertEquals("Tomorrow", getStringForDate(context, day(1)));
        // That format is an abbreviated weekday, a two-digit day and an abbreviated month.
        assertEquals(new SimpleDateFormat("EEE dd MMM").format(day(2)), getStringForDate(context, day(2)));
    }

    @Test
    public void activeFiltersNarrowSessionsAndMovies() {
        assertTrue(fetch(DataManager::fetchBulk));
        ActiveFilterManager filters = ActiveFilterManager.shared();
        filters.clearActiveFilters();
        Locale locale = AppSettings.getLocale();
        Id harbour = Id.of("101");
        // This is the unfiltered session count, compared again after the filters are cleared.
        int all = SessionProvider.fetchAllForFilters(locale, harbour, null).size();
        assertEquals(Set.of("M1001", "M1002", "M1003", "M1005", "M1006"), movieIds(locale, harbour));

        filters.setActiveFilter(filter("g", "comedy"));
        // A single comedy option limits Harbour Point's sessions to M1003.
        assertEquals(Set.of("M1003"), movieIds(locale, harbour));
        // fetchCountForFilters must agree with the size of the list fetched under the same
        // filters.
        assertEquals(SessionProvider.fetchAllForFilters(locale, harbour, null).size(),
                SessionProvider.fetchCountForFilters(locale, harbour, null));

        // Another category widens the list; the filter list removes with an equal new Filter.
        filters.setActiveFilter(filter("l", "english"));
        // Only M1006 is left out, so it matches neither comedy nor English.
        assertEquals(Set.of("M1001", "M1002", "M1003", "M1005"), movieIds(locale, harbour));
        filters.removeActiveFilter(filter("g", "comedy"));
        // Removing comedy drops M1003, so it was included only through the genre filter.
        assertEquals(Set.of("M1001", "M1002", "M1005"), movieIds(locale, harbour));

        // The now-showing collection for Harbour Point is built while the English filter is still
        // active.
        CollectionModel nowShowing = CollectionProvider.instance()
                .filterBy(RuntimeEnvironment.getApplication().getResources(),
                        new CinemaSelectorModel(CinemaProvider.fetch(locale, harbour)))
                .stream().filter(c -> c.getSlug().equals("now-showing")).findFirst().get();
        List<String> languages = nowShowing.getMovies().stream().map(MovieCard::getLanguage).distinct().collect(Collectors.toList());
        // Only English is left, so collections follow the active language filter too.
        assertEquals(List.of("English"), languages);

        filters.clearActiveFilters();
        // Clearing the filters brings back the unfiltered count taken at the start.
        assertEquals(all, SessionProvider.fetchAllForFilters(locale, harbour, null).size());
    }

    @Test
    public void promotionsFallBackToTheLastOneOfTheirSlot() {
        assertTrue(fetch(DataManager::fetchBulk));
        PromotionManager manager = new PromotionManager();
        Promotion fetched = promotion(manager, Promotion.Slot.HOME);
        assertTrue(fetched.getUrl(), fetched.getUrl().endsWith("/images/promotion/home-ae.png"));

        server.stop();
        // With the server stopped, the same manager returns the very instance it fetched before
        // for that slot.
        assertSame(fetched, promotion(manager, Promotion.Slot.HOME));
        // This manager never fetched HOME_CVM, so it has nothing to fall back on and the failure
        // gives null.
        assertNull(promotion(manager, Promotion.Slot.HOME_CVM));
        // The bulk file's promotions are kept by slot in the shared manager.
        Promotion members = Store.shared().fetchAll(Promotion.class).stream()
                .filter(p -> p.getSlot().equals(Promotion.Slot.HOME_CVM.getPosition())).findFirst().get();
        // The shared instance returns the exact object stored from the bulk file for that slot,
        // even with the server down.
        assertSame(members, promotion(PromotionManager.instance(), Promotion.Slot.HOME_CVM));
    }

    private static Message message(String uuid, boolean recurring) {
        // Parses a minimal dismissable popup with the app's Gson; only the uuid and the recurring
        // flag vary.
        return VoxGsonBuilder.getVoxGson().fromJson("{\"uuid\":\"" + uuid + "\",\"type\":\"popup\",\"content\":{"
                + "\"dismissable\":true,\"title\":\"T\",\"text\":\"X\",\"recurring\":" + recurring + "}}", Message.class);
    }

    private static SharedPreferences preferences() {
        // The test writes to the file named com.dalnevia.settings and relies on AppSettings
        // reading that same file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.dalnevia.settings", Context.MODE_PRIVATE);
    }

    private static CinemaSelectorModel cinema(String id) {
        CinemaSelectorModel cinema = new CinemaSelectorModel(id);
        cinema.setName("Cinema " + id);
        return cinema;
    }

    private static List<String> recentIds() {
        return AppSettings.getLastSelectedCinemas().stream().map(CinemaSelectorModel::getId).collect(Collectors.toList());
    }

    /** Makes the device's clock show the given hour (the hour may pass on, never the day). */
    private static void atLocalHour(int hour) {
        // Finds the UTC offset that puts the local clock at the target hour: for a target of 2 at
        // 20:00 UTC, floorMod(2 - 20, 24) is 6, so UTC+6 shows 2 am.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 14 are shifted down by 24, which keeps them between -9 and +14; for
        // example 20 becomes -4.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
    }

    /** The strip's date (a display date, at 00:00) the given days from today. */
    private static Date day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        // Calendar uses the default zone that was just set, so day(0) is the local calendar date.
        return DateUtils.stripTimeFromDate(calendar.getTime());
    }

    private static Filter filter(String categoryTag, String optionTag) {
        // get() throws if the bulk file has no category with that tag, so the test fails there
        // instead of receiving null.
        Category category = FilterProvider.shared().fetchCategories().stream()
                .filter(c -> c.getTag().equals(categoryTag)).findFirst().get();
        Option option = category.getOptions().stream().filter(o -> o.getTag().equals(optionTag)).findFirst().get();
        return new Filter(category, option);
    }

    private static Set<String> movieIds(Locale locale, Id cinema) {
        return SessionProvider.fetchAllForFilters(locale, cinema, null).stream()
                .map(Session::getMovieId).collect(Collectors.toSet());
    }

    private static Promotion promotion(PromotionManager manager, Promotion.Slot slot) {
        AtomicReference<Object> result = new AtomicReference<>();
        manager.getPromotion(slot, new PromotionCallback() {
            @Override public void onComplete(Promotion promotion) { result.set(promotion); }
            // A null error is stored as an empty string so that the wait below still ends on
            // failure.
            @Override public void onFailure(String error) { result.set(error == null ? "" : error); }
        });
        await(() -> result.get() != null);
        // Any result that is not a Promotion, meaning a failure, becomes null.
        return result.get() instanceof Promotion promotion ? promotion : null;
    }
}
