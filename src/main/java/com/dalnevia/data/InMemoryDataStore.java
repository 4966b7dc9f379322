/*
 * Keeps entities in memory grouped by concrete class, in one map from UUID to entity and one from
 * Index key to the UUIDs stored under it. The update overloads pass response lists to per-type
 * index methods. Each keeps only entities passing assertIntegrity, registers them under id, locale
 * or slug keys through indexBy, and stores them through entityOf. The fetch and fetchAll overloads
 * resolve an Index to UUIDs, then UUIDs to entities, optionally filtering and sorting. Sessions
 * link to cinemas and movies already stored, so those must be indexed first.
 */
package com.dalnevia.data;

import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.models.Classification;
import com.dalnevia.models.Experience;
import com.dalnevia.models.Order;
import com.dalnevia.models.Page;
import com.dalnevia.models.Promotion;
import com.dalnevia.models.Region;
import com.dalnevia.models.Session;
import com.dalnevia.models.SetupResponse;
import com.dalnevia.models.cinema.Cinema;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.utils.VoxLog;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

// Purpose: Hold all indexes and entities per entity type

public class InMemoryDataStore {

    private static InMemoryDataStore instance;

    /**
     * Created lazily on first use; the protected access limits it to this package and subclasses.
     */
    protected static InMemoryDataStore shared() {
        if (instance == null) {
            instance = new InMemoryDataStore();
        }
        return instance;
    }

    /**
     * Adds cinemas and regions without clearing earlier data; an entity whose UUID is already
     * stored keeps its existing object, though its index keys are added again.
     */
    public void update(SetupResponse setupResponse) {
        indexCinemas(setupResponse.getCinemas());
        indexRegions(setupResponse.getRegions());
    }

    public void update(BulkResponse bulkResponse) {
        // Clearing these types first keeps the bulk response from mixing with stale entries;
        // orders are left untouched.
        deleteAll(Cinema.class, Movie.class, Session.class, Region.class, Experience.class, Page.class, Classification.class, Promotion.class);

        // Cinemas and movies are indexed before sessions because indexSessions looks both up to
        // build its cinema and movie keys.
        indexCinemas(bulkResponse.getCinemas());
        indexMovies(bulkResponse.getMovies());
        indexSessions(bulkResponse.getSessions());
        indexRegions(bulkResponse.getRegions());
        indexExperiences(bulkResponse.getExperiences());
        indexPages(bulkResponse.getPages().android.settings);
        indexClassifications(bulkResponse.getClassifications());
        indexPromotions(bulkResponse.getPromotions());
    }

    /**
     * Orders are replaced as a set, independently of the bulk content.
     */
    public void update(List<Order> orders) {
        deleteAll(Order.class);

        indexOrders(orders);
    }

    /**
     * Drops every type at once, unlike the overload below, which resets only the named classes.
     */
    public void deleteAll() {
        this.indexes.clear();
        this.entities.clear();
    }

    @SafeVarargs
    public final void deleteAll(Class<? extends Entity>... classes) {
        if (classes != null) {
            Arrays.stream(classes).forEach(clazz -> {
                if (clazz != null) {
                    if (this.indexes.containsKey(clazz)) {
                        this.indexes.put(clazz, new HashMap<>());
                    }
                    if (this.entities.containsKey(clazz)) {
                        this.entities.put(clazz, new HashMap<>());
                    }
                }
            });
        }
    }

    private void indexCinemas(List<Cinema> cinemas) {
        if (cinemas != null) {
            cinemas.forEach(cinema -> {
                if (cinema.assertIntegrity()) {
                    // Each cinema is reachable three ways: by its id within its locale, by its
                    // locale alone, and by its slug within its locale.
                    InMemoryDataStore.this.indexBy(cinema, Index.id(cinema, cinema.getLanguageCode(), cinema.getRegionCode()));
                    InMemoryDataStore.this.indexBy(cinema, Index.locale(cinema));
                    InMemoryDataStore.this.indexBy(cinema, Index.slug(cinema.getLanguageCode(), cinema.getRegionCode(), cinema.getSlug()));
                    InMemoryDataStore.this.entityOf(cinema);
                }
            });

            // The count is the total stored for the type, so it includes cinemas from any earlier
            // update that was not cleared.
            VoxLog.log("Cinemas indexed: " + this.count(Cinema.class));
        }
    }

    private void indexMovies(List<Movie> movies) {
        if (movies != null) {
            movies.forEach(movie -> {
                if (movie.assertIntegrity()) {
                    InMemoryDataStore.this.indexBy(movie, Index.id(movie, movie.getLanguageCode(), movie.getRegionCode()));
                    InMemoryDataStore.this.indexBy(movie, Index.locale(movie));
                    InMemoryDataStore.this.indexBy(movie, Index.slug(movie.getLanguageCode(), movie.getRegionCode(), movie.getSlug()));
                    InMemoryDataStore.this.entityOf(movie);
                }
            });

            VoxLog.log("Movies indexed: " + this.count(Movie.class));
        }
    }

    private void indexSessions(List<Session> sessions) {
        if (sessions != null) {
            sessions.forEach(session -> {
                if (session.assertIntegrity()) {
                    InMemoryDataStore.this.indexBy(session, Index.id(session, session.getLanguageCode(), session.getRegionCode()));
                    InMemoryDataStore.this.indexBy(session, Index.locale(session));

                    // The lookup uses the session's own locale, so a cinema stored under a
                    // different language or region is not found and the session gets no cinema
                    // key.
                    Cinema cinema = InMemoryDataStore.this.fetch(Cinema.class,
                            Index.id(Id.of(session.getCinemaId()), session.getLanguageCode(), session.getRegionCode()));
                    if (cinema != null) {
                        InMemoryDataStore.this.indexBy(session, Index.cinema(cinema.getLanguageCode(), cinema.getRegionCode(), cinema.getId()));
                    }

                    Movie movie = InMemoryDataStore.this.fetch(Movie.class,
                            Index.id(Id.of(session.getMovieId()), session.getLanguageCode(), session.getRegionCode()));
                    if (movie != null) {
                        InMemoryDataStore.this.indexBy(session, Index.movie(movie.getLanguageCode(), movie.getRegionCode(), movie.getId()));
                    }

                    // When both ends are found, the cinema is also indexed under the movie key, so
                    // fetchAll(Cinema.class, Index.movie(...)) lists the cinemas showing that
                    // movie.
                    if (cinema != null && movie != null) {
                        InMemoryDataStore.this.indexBy(cinema, Index.movie(movie.getLanguageCode(), movie.getRegionCode(), movie.getId()));
                    }

                    InMemoryDataStore.this.entityOf(session);
                }
            });

            VoxLog.log("Sessions indexed: " + this.count(Session.class));
        }
    }

    private void indexRegions(List<Region> regions) {
        if (regions != null) {
            regions.forEach(region -> {
                if (region.assertIntegrity()) {
                    InMemoryDataStore.this.indexBy(region, Index.id(region, region.getLanguageCode(), region.getRegionCode()));
                    InMemoryDataStore.this.indexBy(region, Index.locale(region));

                    InMemoryDataStore.this.entityOf(region);
                }
            });

            VoxLog.log("Regions indexed: " + this.count(Region.class));
        }
    }

    private void indexExperiences(List<Experience> experiences) {
        if (experiences != null) {
            experiences.forEach(experience -> {
                if (experience.assertIntegrity()) {
                    InMemoryDataStore.this.indexBy(experience, Index.id(experience, experience.getLanguageCode(), experience.getRegionCode()));
                    InMemoryDataStore.this.indexBy(experience, Index.locale(experience));

                    // The cinema list is a comma-separated string; "1,2" files the experience
                    // under the cinema keys for ids 1 and 2 in its locale.
                    for (String cinemaId : experience.getCinemas().split(",")) {
                        InMemoryDataStore.this.indexBy(experience,
                                Index.cinema(experience.getLanguageCode(), experience.getRegionCode(), Id.of(cinemaId)));
                    }

                    InMemoryDataStore.this.entityOf(experience);
                }
            });

            VoxLog.log("Experiences indexed: " + this.count(Experience.class));
        }
    }

    private void indexPages(List<Page> pages) {
        if (pages != null) {
            pages.forEach(page -> {
                if (page.assertIntegrity()) {
                    InMemoryDataStore.this.indexBy(page, Index.id(page, page.getLanguageCode(), page.getRegionCode()));
                    InMemoryDataStore.this.indexBy(page, Index.locale(page));
                    InMemoryDataStore.this.entityOf(page);
                }
            });

            VoxLog.log("Pages indexed: " + this.count(Page.class));
        }
    }

    private void indexClassifications(List<Classification> classifications) {
        if (classifications != null) {
            classifications.forEach(classification -> {
                if (classification.assertIntegrity()) {
                    // Classifications are keyed by id alone, with no language or region, so
                    // lookups must use the same id-only Index.
                    InMemoryDataStore.this.indexBy(classification, Index.id(classification.getId()));
                    InMemoryDataStore.this.entityOf(classification);
                }
            });

            VoxLog.log("Classifications indexed: " + this.count(Classification.class));
        }
    }

    private void indexPromotions(List<Promotion> promotions) {
        if (promotions != null) {
            promotions.forEach(promotion -> {
                if (promotion.assertIntegrity()) {
                    // Promotions get only a locale key, so they can be fetched by locale or as a
                    // whole type but not by id.
                    InMemoryDataStore.this.indexBy(promotion, Index.locale(promotion));
                    InMemoryDataStore.this.entityOf(promotion);
                }
            });

            VoxLog.log("Promotions indexed: " + this.count(Promotion.class));
        }
    }

    private void indexOrders(List<Order> orders) {
        if (orders != null) {
            orders.forEach(order -> {
                if (order.assertIntegrity()) {
                    // Like classifications, orders use an id-only key.
                    InMemoryDataStore.this.indexBy(order, Index.id(order.getId()));
                    InMemoryDataStore.this.entityOf(order);
                }
            });
        }
    }

    /**
     * Per class, each Index maps to the set of UUIDs filed under it; the set absorbs repeated
     * indexing of the same entity under the same key.
     */
    private final Map<Class<? extends Entity>, Map<Index, Set<UUID>>> indexes = new HashMap<>();

    /**
     * Missing per-class maps and UUID sets are created on demand, so indexing needs no setup; null
     * entities or keys are ignored.
     */
    private void indexBy(Entity entity, Index index) {
        if (entity != null && index != null) {
            if (!indexes.containsKey(entity.getClass())) {
                indexes.put(entity.getClass(), new HashMap<>());
            }

            if (!indexes.get(entity.getClass()).containsKey(index)) {
                indexes.get(entity.getClass()).put(index, new HashSet<>());
            }

            indexes.get(entity.getClass()).get(index).add(entity.getUuid());
        }
    }

    /**
     * Per class, the stored entity for each UUID; fetchAll uses this to turn index hits into
     * objects.
     */
    private final Map<Class<? extends Entity>, Map<UUID, Entity>> entities = new HashMap<>();

    /**
     * The first entity stored for a UUID is kept and later ones with the same UUID are ignored, so
     * re-sending an entity does not update it.
     */
    private void entityOf(Entity entity) {
        if (entity != null) {
            if (!entities.containsKey(entity.getClass())) {
                entities.put(entity.getClass(), new HashMap<>());
            }

            if (!entities.get(entity.getClass()).containsKey(entity.getUuid())) {
                entities.get(entity.getClass()).put(entity.getUuid(), entity);
            }
        }
    }

    /**
     * Takes the first match from the index's UUID set; since a HashSet has no defined order, which
     * entity comes back when several share the key is not fixed.
     */
    public <T extends Entity> T fetch(Class<T> clazz, Index index) {
        if (clazz != null && index != null) {
            final List<T> entities = this.fetchAll(clazz, index);

            if (entities != null && !entities.isEmpty()) {
                return entities.stream().findFirst().orElse(null);
            }
        }
        return null;
    }

    /**
     * A class with no index map yields an empty list; otherwise all stored entities of that class
     * are returned in a new list.
     */
    public <T extends Entity> List<T> fetchAll(Class<T> clazz) {
        if (clazz == null) return Collections.emptyList();

        if (!indexes.containsKey(clazz)) {
            return Collections.emptyList();
        }

        List<T> entities = Collections.emptyList();
        try {
            // Copying the values means callers can change the returned list without affecting the
            // store.
            entities = new ArrayList(this.entities.get(clazz).values());
        } catch (ClassCastException e) {
            CrashManager.Companion.getSharedCrashManager().logCrash(e);
        }

        return entities;
    }

    /**
     * The convenience overloads below all pass null for the parts they omit; null index means the
     * whole type, null filter or comparator means that step is skipped.
     */
    public <T extends Entity> List<T> fetchAll(Class<T> clazz, Predicate<T> filter) {
        return this.fetchAll(clazz, null, filter);
    }

    public <T extends Entity> List<T> fetchAll(Class<T> clazz, Predicate<T> filter, Comparator<T> comparator) {
        return this.fetchAll(clazz, null, filter, comparator);
    }

    public <T extends Entity> List<T> fetchAll(Class<T> clazz, Index index) {
        return this.fetchAll(clazz, index, null, null);
    }

    public <T extends Entity> List<T> fetchAll(Class<T> clazz, Index index, Predicate<T> filter) {
        return this.fetchAll(clazz, index, filter, null);
    }

    public <T extends Entity> List<T> fetchAll(Class<T> clazz, Index index, Comparator<T> comparator) {
        return this.fetchAll(clazz, index, null, comparator);
    }

    /**
     * Resolves the entities first, then filters, then sorts, so the comparator sees only entries
     * that passed the filter.
     */
    public <T extends Entity> List<T> fetchAll(Class<T> clazz, Index index, Predicate<T> filter, Comparator<T> comparator) {
        if (clazz == null) return Collections.emptyList();

        List<T> entities = Collections.emptyList();
        if (index == null) {
            entities = this.fetchAll(clazz);
        } else {
            // An unknown class or a key never indexed gives an empty list rather than null.
            if (!indexes.containsKey(clazz) || !indexes.get(clazz).containsKey(index)) {
                return Collections.emptyList();
            }

            final Set<UUID> uuids = indexes.get(clazz).get(index);

            try {
                // Each UUID in the set is looked up in the entity map for the same class; any
                // ClassCastException is logged and the list stays empty.
                entities = uuids.stream()
                        .map(uuid -> (T) InMemoryDataStore.this.entities.get(clazz).get(uuid))
                        .collect(Collectors.toList());
            } catch (ClassCastException e) {
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }
        }

        // Returning early skips building a stream for the empty case; this returned list may be
        // immutable.
        if (entities.isEmpty()) { return entities; }

        Stream<T> stream = entities.stream();

        if (filter != null) {
            stream = stream.filter(filter);
        }

        if (comparator != null) {
            stream = stream.sorted(comparator);
        }

        return stream.collect(Collectors.toList());
    }

    /**
     * Counts stored entities by UUID, not index keys, so an entity filed under many keys still
     * counts once.
     */
    public int count(Class<? extends Entity> clazz) {
        if (clazz == null) return 0;

        if (entities.containsKey(clazz)) {
            return entities.get(clazz).keySet().size();
        }

        return 0;
    }

    @SafeVarargs
    public final boolean hasData(Class<? extends Entity>... classes) {
        return Arrays.stream(classes).allMatch(clazz -> this.count(clazz) > 0);
    }

    ///
    /// Prototype
    ///

    public static class PrototypeData {
        /**
         * Input for prototypeUpdate; the fields are package-private and filled directly by main.
         */
        List<PrototypeCinema> cinemas;
        List<PrototypeMovie> films;
        List<PrototypeSession> sessions;
    }

    /**
     * A minimal localised cinema whose assertIntegrity accepts every instance.
     */
    public static class PrototypeCinema extends Entity implements Identifiable, Localised {
        final Id id;
        final String languageCode;
        final String regionCode;
        final String slug;
        final String name;

        public PrototypeCinema(Id id, String languageCode, String regionCode, String slug, String name) {
            this.id = id;
            this.languageCode = languageCode;
            this.regionCode = regionCode;
            this.slug = slug;
            this.name = name;
        }

        @Override
        public boolean assertIntegrity() {
            return true;
        }

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public Id getId() {
            return this.id;
        }

        @Override
        public String getLanguageCode() {
            return this.languageCode;
        }

        @Override
        public String getRegionCode() {
            return this.regionCode;
        }
    }

    public static class PrototypeMovie extends Entity implements Identifiable, Localised {
        final Id id;
        final String languageCode;
        final String regionCode;
        final String slug;
        final String title;
        final String genre;

        public PrototypeMovie(Id id, String languageCode, String regionCode, String slug, String title, String genre) {
            this.id = id;
            this.languageCode = languageCode;
            this.regionCode = regionCode;
            this.slug = slug;
            this.title = title;
            this.genre = genre;
        }

        @Override
        public boolean assertIntegrity() {
            return true;
        }

        @Override
        public String toString() {
            return this.title;
        }

        @Override
        public Id getId() {
            return this.id;
        }

        @Override
        public String getLanguageCode() {
            return this.languageCode;
        }

        @Override
        public String getRegionCode() {
            return this.regionCode;
        }
    }

    /**
     * Not Localised, so prototype sessions cannot get a locale key; they are reached through
     * cinema and movie keys.
     */
    public static class PrototypeSession extends Entity implements Identifiable {
        final Id id;
        final Id cinemaId;
        final Id filmId;
        final LocalDateTime time;

        final String languageCode;
        final String regionCode;

        public PrototypeSession(Id id, Id cinemaId, Id filmId, LocalDateTime time, String languageCode, String regionCode) {
            this.id = id;
            this.cinemaId = cinemaId;
            this.filmId = filmId;
            this.time = time;
            this.languageCode = languageCode;
            this.regionCode = regionCode;
        }

        @Override
        public boolean assertIntegrity() {
            return true;
        }

        @Override
        public String toString() {
            return this.id.toString();
        }

        @Override
        public Id getId() {
            return this.id;
        }
    }

    /**
     * Has no fields and is never stored, so main uses it to show hasData returning false.
     */
    public static class PrototypeFooBar extends Entity {
        @Override
        public boolean assertIntegrity() {
            return true;
        }
    }

    /**
     * Same order rule as the bulk update: cinemas and films must be stored before sessions so they
     * can be linked.
     */
    public void prototypeUpdate(PrototypeData prototypeData) {
        prototypeIndexCinemas(prototypeData.cinemas);
        prototypeIndexFilms(prototypeData.films);
        prototypeIndexSessions(prototypeData.sessions);
    }

    /**
     * Unlike the real index methods, these skip the integrity check and log no counts.
     */
    private void prototypeIndexCinemas(List<PrototypeCinema> cinemas) {
        if (cinemas != null) {
            cinemas.forEach(cinema -> {
                InMemoryDataStore.this.indexBy(cinema, Index.id(cinema, cinema.getLanguageCode(), cinema.getRegionCode()));
                InMemoryDataStore.this.indexBy(cinema, Index.locale(cinema));
                InMemoryDataStore.this.indexBy(cinema, Index.slug(cinema.languageCode, cinema.regionCode, cinema.slug));

                InMemoryDataStore.this.entityOf(cinema);
            });
        }
    }

    private void prototypeIndexFilms(List<PrototypeMovie> entities) {
        if (entities != null) {
            entities.forEach(movie -> {
                InMemoryDataStore.this.indexBy(movie, Index.id(movie, movie.getLanguageCode(), movie.getRegionCode()));
                InMemoryDataStore.this.indexBy(movie, Index.locale(movie));
                InMemoryDataStore.this.indexBy(movie, Index.slug(movie.languageCode, movie.regionCode, movie.slug));

                InMemoryDataStore.this.entityOf(movie);
            });
        }
    }

    private void prototypeIndexSessions(List<PrototypeSession> entities) {
        if (entities != null) {
            entities.forEach(session -> {
                // The cinema is found by the session's cinema id in the session's locale; if
                // absent, the session gets no cinema key.
                PrototypeCinema cinema = InMemoryDataStore.this.fetch(PrototypeCinema.class,
                        Index.id(session.cinemaId, session.languageCode, session.regionCode));
                if (cinema != null) {
                    InMemoryDataStore.this.indexBy(session, Index.cinema(session.languageCode, session.regionCode, cinema.id));
                }

                PrototypeMovie movie = InMemoryDataStore.this.fetch(PrototypeMovie.class,
                        Index.id(session.filmId, session.languageCode, session.regionCode));
                if (movie != null) {
                    InMemoryDataStore.this.indexBy(session, Index.movie(session.languageCode, session.regionCode, movie.id));
                }

                if (cinema != null && movie != null) {
                    // Mirrors indexSessions: a cinema with at least one linked session becomes
                    // findable by that movie's key.
                    InMemoryDataStore.this.indexBy(cinema, Index.movie(session.languageCode, session.regionCode, movie.getId()));
                }

                InMemoryDataStore.this.entityOf(session);
            });
        }
    }

    ///
    /// Test
    ///

    public static void main(String[] args) {
        // Uses its own instance rather than shared(), so this demo leaves the app's store
        // untouched.
        InMemoryDataStore store = new InMemoryDataStore();

        PrototypeData prototypeData = new PrototypeData();
        prototypeData.cinemas = Arrays.asList(
                new PrototypeCinema(Id.of("1"), "en", "AE", "mall-of-the-emirates", "Mall of the Emirates"),
                new PrototypeCinema(Id.of("2"), "en", "AE", "city-centre-deira", "City Centre Deira"),
                new PrototypeCinema(Id.of("3"), "en", "AE", "al-jimi-mall", "Al Jimi Mall"),
                new PrototypeCinema(Id.of("4"), "en", "SA", "kingdom-centre-riyadh", "Kingdom Centre - Riyadh")
        );
        prototypeData.films = Arrays.asList(
                new PrototypeMovie(Id.of("1"), "en", "AE", "godzilla-vs-kong", "Godzilla vs Kong", "Action"),
                new PrototypeMovie(Id.of("2"), "en", "AE", "mortal-kombat", "Mortal Kombat", "Action"),
                new PrototypeMovie(Id.of("3"), "en", "AE", "raya-and-the-last-dragon", "Raya & The Last Dragon", "Family")
        );
        prototypeData.sessions = Arrays.asList(
                new PrototypeSession(Id.of("1"), Id.of("1"), Id.of("1"), LocalDateTime.now(), "en", "AE"),
                new PrototypeSession(Id.of("2"), Id.of("1"), Id.of("1"), LocalDateTime.now().plusHours(1), "en", "AE"),
                new PrototypeSession(Id.of("3"), Id.of("1"), Id.of("1"), LocalDateTime.now().plusHours(2), "en", "AE"),
                new PrototypeSession(Id.of("4"), Id.of("1"), Id.of("2"), LocalDateTime.now(), "en", "AE"),
                new PrototypeSession(Id.of("5"), Id.of("1"), Id.of("3"), LocalDateTime.now(), "en", "AE"),
                new PrototypeSession(Id.of("6"), Id.of("2"), Id.of("3"), LocalDateTime.now(), "en", "AE")
        );

        // All six sessions are in en/AE and point to existing cinemas and films, so each gets both
        // a cinema and a movie key.
        store.prototypeUpdate(prototypeData);

        VoxLog.log("\nFetch single cinema by index slug");
        VoxLog.log(store.fetch(PrototypeCinema.class, Index.slug("en", "AE", "mall-of-the-emirates")).toString());

        VoxLog.log("\nFetch single cinema by index that doesn't exist");
        // No cinema has that slug, so fetch returns null and String.valueOf prints "null".
        VoxLog.log(String.valueOf(store.fetch(PrototypeCinema.class, Index.slug("en", "AE", "404"))));

        VoxLog.log("\nFetch all cinemas by index locale");
        // Only the three en/AE cinemas match; the SA one has a different locale key.
        VoxLog.log(store.fetchAll(PrototypeCinema.class, Index.locale("en", "AE")).toString());

        VoxLog.log("\nFetch all cinemas by index locale and filtered by slug containing");
        VoxLog.log(store.fetchAll(PrototypeCinema.class, Index.locale("en", "AE"), x -> x.slug.contains("city")).toString());

        VoxLog.log("\nFetch all cinemas by index locale and sorted by name");
        VoxLog.log(store.fetchAll(PrototypeCinema.class, Index.locale("en", "AE"), Comparator.comparing(x -> x.name)).toString());

        VoxLog.log("\nFetch all cinemas by index locale, filtered by slug containing and sorted by name");
        // Of the three en/AE slugs, "mall-of-the-emirates" and "al-jimi-mall" contain "al", so the
        // sorted result is Al Jimi Mall then Mall of the Emirates.
        VoxLog.log(store.fetchAll(PrototypeCinema.class, Index.locale("en", "AE"), x -> x.slug.contains("al"), Comparator.comparing(x -> x.name)).toString());

        VoxLog.log("\nFetch all cinemas by index locale, filter resulting in none");
        VoxLog.log(store.fetchAll(PrototypeCinema.class, Index.locale("en", "AE"), x -> x.slug.equals("404")).toString());

        VoxLog.log("\nFetch all sessions by index cinema");
        // Sessions 1 to 5 all reference cinema 1, so five sessions are listed, in set order.
        VoxLog.log(store.fetchAll(PrototypeSession.class, Index.cinema("en", "AE", Id.of("1"))).toString());

        VoxLog.log("\nFetch all sessions by index film");
        // Sessions 1, 2 and 3 reference film 1, so three are listed.
        VoxLog.log(store.fetchAll(PrototypeSession.class, Index.movie("en", "AE", Id.of("1"))).toString());

        VoxLog.log("\nHas data for entities?");
        VoxLog.log(String.valueOf(store.hasData(PrototypeCinema.class, PrototypeMovie.class, PrototypeSession.class)));

        VoxLog.log("\nHas data for entities that may not exist?");
        // PrototypeFooBar has no stored entities, so the count check fails and false is printed.
        VoxLog.log(String.valueOf(store.hasData(PrototypeCinema.class, PrototypeFooBar.class)));
    }
}
