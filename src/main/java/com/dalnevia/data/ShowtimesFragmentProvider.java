/*
 * Builds the showtimes list for a cinema and date. Filtered, upcoming sessions are grouped into
 * one model per movie, and each model holds session lists per experience code. Each session either
 * starts a new movie model, joins an existing experience group or starts a new group, and the list
 * is rebuilt from a copy at every step. The final order comes first from each movie's order value
 * and then, when the personalisation manager holds movies, from the index it maps each movie id
 * to.
 */
package com.dalnevia.data;

import com.dalnevia.dataManagers.PersonalisationManager;
import com.dalnevia.models.Experience;
import com.dalnevia.models.Session;
import com.dalnevia.models.ShowtimeFragmentModel;
import com.dalnevia.models.movie.ExperienceSessionModel;
import com.dalnevia.models.movie.Movie;
import com.dalnevia.models.movie.MovieBannerModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ShowtimesFragmentProvider {

    /**
     * Sessions arrive sorted by showtime from SessionProvider, so groups fill in time order. A
     * session whose movie is not stored is dropped, and so is the first session if its experience
     * is missing.
     */
    public static List<ShowtimeFragmentModel> fetchShowtimes(Locale locale, Id cinemaId, Date date) {
        List<ShowtimeFragmentModel> fragments = new ArrayList<>();
        SessionProvider.fetchAllForFilters(locale, cinemaId, date).forEach(session -> {
            List<ShowtimeFragmentModel> updatedFragments = new ArrayList<>(fragments);
            // The first session needs both its experience and its movie before a model is created.
            if (fragments.size() == 0) {
                List<ExperienceSessionModel> experienceSessionModels = new ArrayList<>();
                List<Session> sessions = new ArrayList<>();
                sessions.add(session);
                Experience experience = ExperienceProvider.fetch(locale, Id.of(session.getExperience()));
                if (experience != null) {
                    experienceSessionModels.add(new ExperienceSessionModel(experience, sessions));
                    Movie movie = MovieProvider.fetch(locale, Id.of(session.getMovieId()));
                    if (movie != null) {
                        updatedFragments.add(new ShowtimeFragmentModel(new MovieBannerModel(movie), experienceSessionModels, PersonalisationManager.instance().hasMovie(movie.getMovieId())));
                    }
                }
            } else {
                // Matches by movie id. The updated model moves to the end, though sort sets the
                // final order anyway.
                Optional<ShowtimeFragmentModel> model = fragments.stream()
                        .filter(fragment -> fragment.getMovie().getMovieId().equals(session.getMovieId()))
                        .findFirst();
                if (model.isPresent()) {
                    List<ExperienceSessionModel> experienceSessions = new ArrayList<>(model.get().getExperienceSessions());
                    Optional<ExperienceSessionModel> existingExperienceSession = experienceSessions.stream().filter(value -> value.getExperience().getCode().equals(session.getExperience())).findFirst();
                    ExperienceSessionModel experienceSession;
                    if (existingExperienceSession.isPresent()) {
                        // Replaces the old group with one that also holds this session, so each
                        // experience code keeps one group.
                        experienceSession = new ExperienceSessionModel(existingExperienceSession.get().getExperience(), existingExperienceSession.get().getSessions());
                        experienceSession.addSession(session);
                        experienceSessions.remove(existingExperienceSession.get());
                    } else {
                        // For an experience code not yet seen, a group is made only if the
                        // experience can be fetched; otherwise this session is not shown.
                        experienceSession = null;
                        List<Session> sessions = new ArrayList<>();
                        sessions.add(session);
                        Experience experience = ExperienceProvider.fetch(locale, Id.of(session.getExperience()));
                        if (experience != null) {
                            experienceSession = new ExperienceSessionModel(experience, sessions);
                        }
                    }
                    if (experienceSession != null) {
                        experienceSessions.add(experienceSession);
                    }

                    // Re-sorts the groups by ExperienceSessionModel's natural order after each
                    // change.
                    List<ExperienceSessionModel> result = experienceSessions.stream().sorted().collect(Collectors.toList());
                    ShowtimeFragmentModel fragmentModel = model.get();
                    fragmentModel.removeExperiences();
                    fragmentModel.addExperienceSessions(result);
                    updatedFragments.remove(model.get());
                    updatedFragments.add(fragmentModel);
                } else {
                    // For a new movie, the model is created even with an empty experience list, as
                    // long as the movie itself exists.
                    List<ExperienceSessionModel> experienceSessionModels = new ArrayList<>();
                    List<Session> sessions = new ArrayList<>();
                    sessions.add(session);
                    Experience experience = ExperienceProvider.fetch(locale, Id.of(session.getExperience()));
                    if (experience != null) {
                        experienceSessionModels.add(new ExperienceSessionModel(experience, sessions));
                    }
                    Movie movie = MovieProvider.fetch(locale, Id.of(session.getMovieId()));
                    if (movie != null) {
                        updatedFragments.add(new ShowtimeFragmentModel(new MovieBannerModel(movie), experienceSessionModels, PersonalisationManager.instance().hasMovie(movie.getMovieId())));
                    }
                }
            }
            fragments.clear();
            fragments.addAll(updatedFragments);
        });
        return sort(fragments);
    }

    private static List<ShowtimeFragmentModel> sort(List<ShowtimeFragmentModel> fragments) {
        // Sets the base order by each movie's order value; the personalised sort below starts from
        // this order.
        fragments.sort(Comparator.comparing(value -> value.getMovie().getOrder()));
        Map<String, Integer> movies = PersonalisationManager.instance().getMovies();
        if (movies.isEmpty()) {
            return fragments;
        }
        // List.sort is stable, so movies missing from the map all get MAX_VALUE and stay in base
        // order after the mapped movies. With the map {b:0, c:1} and base order a, b, c, the
        // result is b, c, a.
        fragments.sort((o1, o2) -> {
            Integer index1 = movies.getOrDefault(o1.getMovie().getMovieId(), Integer.MAX_VALUE);
            Integer index2 = movies.getOrDefault(o2.getMovie().getMovieId(), Integer.MAX_VALUE);
            if (index1 == null) { return -1; }
            if (index2 == null) { return  1; }
            return index1.compareTo(index2);
        });
        return fragments;
    }
}
