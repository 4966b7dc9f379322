/*
 * Checks the Movies tab: the carousel, the named collections and the movies in each, taps on
 * movies and slides, personalised recommendations, and the cinema selector when filters are
 * switched off. Collections are read from the RecyclerView's adapter rather than from the screen,
 * so entries scrolled out of view still count. Two pieces of shared state are changed by tests and
 * put back after each one: the feature flags, restored to the filters value read when the test
 * object was created, and the personalisation manager's movies.
 */
package com.dalnevia;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.adapters.MoviesCollectionParentContainerAdapter;
import com.dalnevia.data.CarouselProvider;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.dataManagers.FeatureManager;
import com.dalnevia.dataManagers.PersonalisationManager;
import com.dalnevia.models.Carousel;
import com.dalnevia.models.CollectionModel;
import com.dalnevia.models.FeatureResponse;
import com.dalnevia.models.movie.MovieCard;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MoviesTest extends AppTestBase {
    /**
     * Read when the test object is created, before any test changes the flags, so restoreState can
     * put back the value the feature manager held.
     */
    private final boolean filtersServed = FeatureManager.instance().isFiltersEnabled();

    @After
    public void restoreState() {
        features(filtersServed);
        // Recommendations fetched by one test would otherwise head the Movies tab in the next.
        PersonalisationManager.instance().clearMovies();
    }

    @Test
    public void showsCarouselAndCollectionsOfTheCinema() {
        toMovies();
        assertNotNull(phone.find("Starfall Rangers, now showing"));
        // Order matters here, so this is a list; the title checks below compare sets.
        assertEquals(List.of("Now Showing", "Coming Soon", "Family favourites", "Most anticipated"), labels());
        assertEquals(Set.of("The Last Lighthouse", "Starfall Rangers", "Laugh Track", "Night Orbit"), titles("Now Showing"));
        assertEquals(Set.of("Desert Echoes", "Ocean of Glass"), titles("Coming Soon"));
    }

    @Test
    public void movieWithoutANowShowingFlagIsLeftOutOfNowShowing() throws Exception {
        onboard();
        closeDialogs();
        // Laugh Track comes without its nowShowing flag.
        importBulk(bulk -> bulk.getAsJsonArray("movies").forEach(m -> {
            // Only the movie with this id loses its flag, and the change is made before the Movies
            // tab first builds its collections.
            if (m.getAsJsonObject().get("id").getAsString().equals("M1003")) m.getAsJsonObject().remove("nowShowing");
        }));
        phone.tap("bottom_navigation_menu_movies_fragment");
        // A movie without the flag is left out of Now Showing rather than counted in by default.
        assertEquals(Set.of("The Last Lighthouse", "Starfall Rangers", "Night Orbit"), titles("Now Showing"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void carouselWithoutSlidesLeavesTheCollections() throws ReflectiveOperationException {
        // What the carousel request answered: a home carousel with no slides.
        Field field = CarouselProvider.class.getDeclaredField("carousels");
        // The provider's map is private, so reflection is used to fill the home slot without a
        // request.
        field.setAccessible(true);
        Map<Carousel.Slot, Carousel> carousels = (Map<Carousel.Slot, Carousel>) field.get(CarouselProvider.instance());
        // A newly constructed Carousel stands for a home carousel with no slides.
        carousels.put(Carousel.Slot.HOME, new Carousel());
        try {
            toMovies();
            // All four collections must still be listed when the carousel has nothing to show.
            assertEquals(List.of("Now Showing", "Coming Soon", "Family favourites", "Most anticipated"), labels());
        } finally {
            // Removed in finally because the provider is a singleton, and the empty carousel would
            // otherwise reach later tests.
            carousels.remove(Carousel.Slot.HOME);
        }
    }

    @Test
    public void leavingTheMoviesTabStopsItsCarouselTimer() throws InterruptedException {
        toMovies();
        // Timer threads are counted because the carousel's timer cannot be reached from the test.
        long running = timers();
        phone.tap("bottom_navigation_menu_showtimes_fragment");
        // A cancelled timer's thread ends asynchronously, so the count is polled every 20 ms for
        // at most 50 tries, about one second.
        for (int i = 0; i < 50 && timers() == running; i++) Thread.sleep(20);
        // Exactly one timer thread, the carousel's, must have ended; for example, 3 running before
        // the switch must become 2.
        assertEquals(running - 1, timers());
    }

    @Test
    public void movieTapOpensItsDetails() {
        toMovies();
        phone.tap("Laugh Track");
        assertEquals("movieFragment", phone.destination());
        assertEquals("Laugh Track", ((TextView) phone.find("movie_details_header_title")).getText().toString());
    }

    @Test
    public void carouselSlideFollowsItsLink() {
        toMovies();
        phone.tap("Starfall Rangers, now showing");
        assertEquals("movieFragment", phone.destination());
        assertEquals("Starfall Rangers", ((TextView) phone.find("movie_details_header_title")).getText().toString());
    }

    @Test
    public void signedInUsersRecommendedMoviesComeFirstInTheirOrder() {
        onboard();
        closeDialogs();
        // What the loading screen fetches for a signed-in user (sign-in itself is beyond the stub).
        DataManager.fetchPersonalisation(new GenericCallback() {
            public void onSuccess() {}
            public void onFailure() {}
        });
        phone.settle(1500);
        phone.tap("bottom_navigation_menu_movies_fragment");
        // Recommendations come before every other collection.
        assertEquals("Recommended For You", labels().get(0));
        // Compared as a list because the order the personalisation returns must be kept.
        assertEquals(List.of("Starfall Rangers", "Night Orbit", "Paper Kites", "The Last Lighthouse", "Laugh Track"),
                collection("Recommended For You").getMovies().stream().map(MovieCard::getTitle).collect(Collectors.toList()));
    }

    @Test
    public void withoutFiltersTheSelectorPicksCinemasAndOpensCinemaInfo() {
        toMovies();
        // The tab is left and opened again after the flag change, so it is built again without
        // filters.
        features(false);
        phone.tap("bottom_navigation_menu_showtimes_fragment");
        phone.tap("bottom_navigation_menu_movies_fragment");

        // Without filters the selector shows the cinema's name, Harbour Point by default, and
        // tapping it opens the cinema picker.
        phone.tap("Harbour Point");
        pick("ALL CINEMAS");
        // All Cinemas widens Now Showing to movies that Harbour Point does not play, such as Paper
        // Kites.
        assertTrue(titles("Now Showing").contains("Paper Kites"));
        // The info view stays hidden while All Cinemas is chosen; the steps below show it working
        // once a single cinema is picked.
        assertFalse(phone.top().findViewById(phone.id("cinema_selector_info_view")).isShown());

        phone.tap("All Cinemas");
        pick("PALM GARDENS");
        // Picking Palm Gardens narrows Now Showing to its three movies.
        assertEquals(Set.of("The Last Lighthouse", "Starfall Rangers", "Paper Kites"), titles("Now Showing"));
        phone.tap("cinema_selector_info_view");
        assertEquals("cinemaFragment", phone.destination());
        assertShows("Palm Gardens Centre, Corniche Road, Abu Dhabi");
    }

    private void toMovies() {
        onboard();
        closeDialogs();
        phone.tap("bottom_navigation_menu_movies_fragment");
    }

    /** The live threads of unnamed timers, such as the carousel's. */
    private static long timers() {
        // Counts JVM threads whose names match Timer-<n>, which is the default name
        // java.util.Timer gives a timer created without one.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().matches("Timer-\\d+")).count();
    }

    private void features(boolean filters) {
        // A new response starts from default values, so countdownEnabled is copied from the
        // current flags and only the filter flag changes.
        FeatureResponse response = new FeatureResponse();
        response.filtersEnabled = filters;
        response.countdownEnabled = FeatureManager.instance().isCountdownEnabled();
        FeatureManager.instance().update(response);
    }

    private void pick(String name) {
        ListView view = (ListView) phone.dialog().findViewById(phone.id("cinema_picker_cinemas"));
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (name.equals(view.getAdapter().getItem(i))) {
                // Clicks a fresh row view from the adapter, as a tap would; the position also
                // serves as the row id.
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                // Lets the tab reload for the chosen cinema before the test reads it.
                phone.settle(1500);
                return;
            }
        }
        // Fails with the missing name instead of silently clicking nothing.
        throw new AssertionError(name + " not in the picker");
    }

    private MoviesCollectionParentContainerAdapter collections() {
        RecyclerView list = (RecyclerView) phone.find("movies_carousel_small_recycler_view");
        return (MoviesCollectionParentContainerAdapter) list.getAdapter();
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        // Labels are read in adapter order, so index 0 is the top collection.
        for (int i = 0; i < collections().getItemCount(); i++) labels.add(collections().getItem(i).getName());
        return labels;
    }

    private CollectionModel collection(String label) {
        for (int i = 0; i < collections().getItemCount(); i++) {
            if (collections().getItem(i).getName().equals(label)) return collections().getItem(i);
        }
        // Lists the labels that do exist, so a failure shows what the tab actually built.
        throw new AssertionError(label + " not in " + labels());
    }

    private Set<String> titles(String label) {
        // A TreeSet sorts the titles and drops repeats, so comparisons ignore both order and
        // duplicates.
        return collection(label).getMovies().stream().map(MovieCard::getTitle).collect(Collectors.toCollection(TreeSet::new));
    }
}
