package com.dalnevia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.R;
import com.dalnevia.models.Classification;
import com.dalnevia.models.ExperienceSearchModel;
import com.dalnevia.models.cinema.CinemaSearchModel;
import com.dalnevia.models.movie.MovieSearchModel;
import com.dalnevia.utils.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results adapter
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MOVIE = 0;
    private static final int CINEMA = 1;
    private static final int EXPERIENCE = 2;

    /**
     * Holds movies, then cinemas, then experiences in that order; the view type is taken from each
     * element's runtime class.
     */
    private final List<Object> items = new ArrayList<>();
    private final SearchAdapterClickListener listener;

    /** SearchAdapter constructor (assign a list of {@link MovieSearchModel}, a list of {@link CinemaSearchModel} and a list of {@link ExperienceSearchModel} to {@link #items}.
     *
     * @param movieList The list of {@link MovieSearchModel}.
     * @param cinemaList The list of {@link CinemaSearchModel}.
     * @param experienceList The list of {@link ExperienceSearchModel}.
     * @param listener The {@link SearchAdapterClickListener}.
     */
    public SearchAdapter(
            @NonNull final List<MovieSearchModel> movieList,
            @NonNull final List<CinemaSearchModel> cinemaList,
            @NonNull final List<ExperienceSearchModel> experienceList,
            @NonNull final SearchAdapterClickListener listener) {
        items.addAll(movieList);
        items.addAll(cinemaList);
        items.addAll(experienceList);
        this.listener = listener;
    }

    /** Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent an item.
     *
     * @param parent The {@link ViewGroup} into which the new {@link View} will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} that holds a {@link View} of the given view type.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        if (viewType == MOVIE) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_movie, parent, false);
            return new MovieSearchViewHolder(view, this.listener);
        } else if (viewType == CINEMA) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cinema, parent, false);
            return new CinemaSearchViewHolder(view, listener);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_experience, parent, false);
            return new ExperienceViewHolder(view, listener);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Returns -1 only for an empty list, where RecyclerView never asks for a type; any item
        // that is neither a movie nor a cinema is treated as an experience.
        if (items.size() != 0) {
            if (items.get(position) instanceof MovieSearchModel) {
                return MOVIE;
            } else if (items.get(position) instanceof CinemaSearchModel) {
                return CINEMA;
            } else {
                return EXPERIENCE;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Check if object is instance of MovieSearchModel.
        if (items.get(position) instanceof MovieSearchModel) {
            final MovieSearchModel movie = (MovieSearchModel) items.get(position);
            // The holder check guards each cast, so a mismatched holder leaves the row unbound
            // instead of throwing.
            if (holder instanceof MovieSearchViewHolder) {
                ((MovieSearchViewHolder) holder).configure(movie);
            }
        }
        // Check if object is instance of CinemaSearchModel.
        if (items.get(position) instanceof CinemaSearchModel) {
            final CinemaSearchModel cinema = (CinemaSearchModel) items.get(position);
            if (holder instanceof CinemaSearchViewHolder) {
                ((CinemaSearchViewHolder) holder).configure(cinema);
            }
        }
        // Check if object is instance of ExperienceSearchModel.
        if (items.get(position) instanceof ExperienceSearchModel) {
            final ExperienceSearchModel experience = (ExperienceSearchModel) items.get(position);
            if (holder instanceof ExperienceViewHolder) {
                ((ExperienceViewHolder) holder).configure(experience);
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MovieSearchViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final SearchAdapterClickListener listener;
        @NonNull
        private final ImageView posterImageView;
        @NonNull
        private final TextView titleTextView;
        @NonNull
        private final TextView languageTextView;
        @NonNull
        private final TextView runtimeTextView;
        @NonNull
        private final ViewGroup sessionsGroup;
        @NonNull
        private final ImageView playTrailerImageView;
        @NonNull
        private final ImageView classificationIconImageView;

        /** MovieSearchViewHolder constructor (assign views from the view parameter.
         *
         * @param view The view parameter.
         * @param listener The {@link com.dalnevia.adapters.SearchAdapterClickListener}.
         */
        public MovieSearchViewHolder(@NonNull final View view, @NonNull final SearchAdapterClickListener listener) {
            super(view);

            // Assign the SearchAdapterClickListener.
            this.listener = listener;
            // Assign a title.
            this.titleTextView = view.findViewById(R.id.row_movie_title);
            // Assign a language.
            this.languageTextView = view.findViewById(R.id.row_movie_language);
            // Assign a runtime.
            this.runtimeTextView = view.findViewById(R.id.row_movie_runtime);
            // Assign a poster image.
            this.posterImageView = view.findViewById(R.id.row_movie_image);
            // Assign a play trailer.
            this.playTrailerImageView = view.findViewById(R.id.row_movie_play_icon);
            // Assign a classification view.
            this.classificationIconImageView = view.findViewById(R.id.row_movie_classification_icon);
            // Assign a SessionsGroup.
            this.sessionsGroup = view.findViewById(R.id.row_movie_sessions);
        }

        /** Configure the view with data from the model parameter.
         *
         * @param model The model parameter.
         */
        public void configure(@NonNull final MovieSearchModel model) {
            titleTextView.setText(model.getTitle());
            Image.lazyload(model.getPosterUrl(), posterImageView, R.drawable.placeholder_banner);
            languageTextView.setText(model.getLanguage());
            // The runtime is shown as the bare number with no unit.
            runtimeTextView.setText(String.valueOf(model.getRunTime()));

            setupActions(model);
            final Classification classification = model.getClassification();
            // With no classification the icon is hidden, so a recycled holder does not show the
            // previous movie's icon.
            classificationIconImageView.setVisibility(classification != null ? View.VISIBLE : View.GONE);
            if (classification != null) {
                Image.lazyload(classification.getImageUrl(), this.classificationIconImageView, R.drawable.placeholder_classification);
            }

            // Session buttons are always hidden in search results.
            sessionsGroup.setVisibility(View.GONE);
        }

        public void setupActions(@NonNull final MovieSearchModel model) {
            if (this.playTrailerImageView != null) {
                // Assumes getTrailerUrl is non-null; an empty string hides the play icon.
                if (model.getTrailerUrl().isEmpty()) {
                    this.playTrailerImageView.setVisibility(View.GONE);
                } else {
                    this.playTrailerImageView.setVisibility(View.VISIBLE);
                    this.playTrailerImageView.setOnClickListener(v -> this.listener.trailerClicked(model.getMovieId()));
                }
            }

            // Passes the current binding position together with the model bound in this call.
            this.posterImageView.setOnClickListener(v -> this.listener.posterClicked(getBindingAdapterPosition(), model));
        }
    }

    public static class CinemaSearchViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final SearchAdapterClickListener listener;
        @NonNull
        private final TextView titleTextView;
        @NonNull
        private final TextView addressPrimary;
        @NonNull
        private final TextView addressSecondary;

        public CinemaSearchViewHolder(@NonNull final View view, @NonNull final SearchAdapterClickListener listener) {
            super(view);
            this.listener = listener;
            titleTextView = view.findViewById(R.id.row_cinema_title);
            addressPrimary = view.findViewById(R.id.row_cinema_address_primary);
            addressSecondary = view.findViewById(R.id.row_cinema_address_secondary);
        }

        public void configure(@NonNull final CinemaSearchModel model) {
            titleTextView.setText(model.getTitle());
            // A null address hides its line; an empty string still shows an empty line.
            if (model.getAddressPrimary() == null) {
                addressPrimary.setVisibility(View.GONE);
            } else {
                addressPrimary.setText(model.getAddressPrimary());
                addressPrimary.setVisibility(View.VISIBLE);
            }

            if (model.getAddressSecondary() == null) {
                addressSecondary.setVisibility(View.GONE);
            } else {
                addressSecondary.setText(model.getAddressSecondary());
                addressSecondary.setVisibility(View.VISIBLE);
            }

            // Rebinding replaces the listener, so a tap always reports the cinema currently bound.
            itemView.setOnClickListener(v -> listener.cinemaSelected(model.getId()));
        }
    }

    public static class ExperienceViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final SearchAdapterClickListener listener;
        @NonNull
        private final ImageView imageView;

        public ExperienceViewHolder(@NonNull final View view, @NonNull final SearchAdapterClickListener listener) {
            super(view);
            this.listener = listener;
            this.imageView = view.findViewById(R.id.row_way_to_watch_image);
        }

        public void configure(@NonNull final ExperienceSearchModel model) {
            Image.lazyload(model.getImage(), imageView, R.drawable.placeholder_poster);
            itemView.setOnClickListener(v -> listener.experienceSelected(model.getCode()));
        }
    }
}
