/*
 * Groups one movie's upcoming sessions on one date into one model per cinema, and each model holds
 * session lists grouped by experience code. Sessions come from SessionProvider, and each
 * experience and cinema is looked up through ExperienceProvider and CinemaProvider. For each
 * session a copy of the result list is edited and then copied back into fragments.
 */
package com.dalnevia.data;

import com.dalnevia.models.Experience;
import com.dalnevia.models.Session;
import com.dalnevia.models.cinema.CinemaIdentifiable;
import com.dalnevia.models.movie.ExperienceSessionModel;
import com.dalnevia.models.movie.MovieFragmentModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public class MovieFragmentProvider {

    /**
     * The order of cinemas follows the order sessions arrive in, but a fragment that gets updated
     * moves to the end. Sessions A (cinema 1, X), B (cinema 1, Y) and C (cinema 2, X) give [cinema
     * 1 {X:[A], Y:[B]}, cinema 2 {X:[C]}].
     */
    public static List<MovieFragmentModel> fetchSessionsForMovie(Locale locale, Id movieId, Id cinemaId, Date date) {
        List<MovieFragmentModel> fragments = new ArrayList<>();
        SessionProvider.fetchAll(locale, cinemaId, movieId, date).forEach(session -> {
            // The lambda cannot reassign a local variable, so each step works on a copy and then
            // refills fragments at the bottom.
            List<MovieFragmentModel> updatedFragments = new ArrayList<>(fragments);
            // For the first session, a fragment is made only if its experience can be fetched.
            if (fragments.size() == 0) {
                List<ExperienceSessionModel> experienceSessionModels = new ArrayList<>();
                List<Session> sessions = new ArrayList<>();
                sessions.add(session);
                Experience experience = ExperienceProvider.fetch(locale, Id.of(session.getExperience()));
                if (experience != null) {
                    experienceSessionModels.add(new ExperienceSessionModel(experience, sessions));
                    updatedFragments.add(new MovieFragmentModel(new CinemaIdentifiable(CinemaProvider.fetch(locale, Id.of(session.getCinemaId()))), experienceSessionModels));
                }
            } else {
                // Looks for the fragment already built for this session's cinema.
                Optional<MovieFragmentModel> model = fragments.stream().filter(fragment -> fragment.getCinema().getId().equals(session.getCinemaId())).findFirst();
                if (model.isPresent()) {
                    List<ExperienceSessionModel> experienceSessions = new ArrayList<>(model.get().getExperienceSessions());
                    Optional<ExperienceSessionModel> existingExperienceSession = experienceSessions.stream().filter(value -> value.getExperience().getCode().equals(session.getExperience())).findFirst();
                    ExperienceSessionModel experienceSession;
                    if (existingExperienceSession.isPresent()) {
                        // Builds a new group from the old group's experience and sessions, appends
                        // this session, then removes the old group so there is one group per
                        // experience code.
                        experienceSession = new ExperienceSessionModel(existingExperienceSession.get().getExperience(), existingExperienceSession.get().getSessions());
                        experienceSession.addSession(session);
                        experienceSessions.remove(existingExperienceSession.get());
                    } else {
                        // No group exists for this code yet. A group is started only if the
                        // experience can be fetched; otherwise this session is left out.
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

                    // Groups are put back in ExperienceSessionModel's natural order each time one
                    // changes.
                    List<ExperienceSessionModel> result = experienceSessions.stream().sorted().collect(Collectors.toList());
                    MovieFragmentModel fragmentModel = model.get();
                    // The same fragment object is cleared and refilled in place, then moved to the
                    // end of the list.
                    fragmentModel.removeExperiences();
                    fragmentModel.addExperienceSessions(result);
                    updatedFragments.remove(model.get());
                    updatedFragments.add(fragmentModel);
                } else {
                    // For a cinema not yet seen, the fragment is added even when the experience is
                    // not found, with an empty experience list.
                    List<ExperienceSessionModel> experienceSessionModels = new ArrayList<>();
                    List<Session> sessions = new ArrayList<>();
                    sessions.add(session);
                    Experience experience = ExperienceProvider.fetch(locale, Id.of(session.getExperience()));
                    if (experience != null) {
                        experienceSessionModels.add(new ExperienceSessionModel(experience, sessions));
                    }
                    updatedFragments.add(new MovieFragmentModel(new CinemaIdentifiable(CinemaProvider.fetch(locale, Id.of(session.getCinemaId()))), experienceSessionModels));
                }
            }
            fragments.clear();
            fragments.addAll(updatedFragments);
        });
        return fragments;
    }
}
