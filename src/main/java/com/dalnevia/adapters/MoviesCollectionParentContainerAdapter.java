/*
 * Shows a vertical list of named movie collections, each with its own horizontal, single-row grid
 * of movie cards. Every bind sets the collection's label, then shows either an empty-state label
 * or a fresh nested CollectionMoviesAdapter over its movies. The nested adapter receives the
 * shared OnRelatedMovieClickListener, so card taps from every collection reach one callback.
 */
package com.dalnevia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.R;
import com.dalnevia.models.CollectionModel;
import com.dalnevia.models.movie.MovieCard;
import com.dalnevia.utils.MarginItemDecoration;

import java.util.List;

public class MoviesCollectionParentContainerAdapter extends RecyclerView.Adapter<MoviesCollectionParentContainerAdapter.ViewHolder> {
    private final List<CollectionModel> dataSet;
    private final OnRelatedMovieClickListener clickListener;

    public MoviesCollectionParentContainerAdapter(final List<CollectionModel> dataSet, final OnRelatedMovieClickListener clickListener) {
        this.dataSet = dataSet;
        this.clickListener = clickListener;
    }

    /**
     * Returns the collection model at a position, and List.get throws for an index outside the
     * list.
     */
    public CollectionModel getItem(final int position) {
        return this.dataSet.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_collection_layout, parent, false);

        return new ViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final List<MovieCard> movies = this.dataSet.get(position).getMovies();
        holder.configure(this.dataSet.get(position).getName(), movies);
    }

    @Override
    public int getItemCount() {
        return this.dataSet.size();
    }

    /**
     * An inner class, so configure can pass the adapter's clickListener to each nested adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final RecyclerView recyclerView;
        @NonNull
        private final TextView label;
        @NonNull
        private final TextView emptyLabel;

        public ViewHolder(@NonNull final View parentView) {
            super(parentView);

            this.recyclerView = parentView.findViewById(R.id.movies_collection_recycler_view);
            this.label = parentView.findViewById(R.id.related_movies_collection_label);
            this.emptyLabel = parentView.findViewById(R.id.related_movies_collection_empty_label);
        }

        void configure(@NonNull final String label, @NonNull final List<MovieCard> movies) {
            this.label.setText(label);

            // An empty collection still shows its name, with the empty label shown in place of the
            // list.
            if (movies.isEmpty()) {
                this.recyclerView.setVisibility(View.GONE);
                this.emptyLabel.setVisibility(View.VISIBLE);
            } else {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.emptyLabel.setVisibility(View.GONE);
                // Each bind sets a new horizontal layout manager with one span, so the cards form
                // a single row that scrolls sideways.
                this.recyclerView.setLayoutManager(new GridLayoutManager(this.recyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));

                // Rebinding a recycled holder must not stack margins
                if (this.recyclerView.getItemDecorationCount() == 0) {
                    final MarginItemDecoration marginItemDecoration = new MarginItemDecoration(
                        this.recyclerView.getResources().getDimensionPixelSize(R.dimen.horizontal_recycler_view_margin), 0);
                    this.recyclerView.addItemDecoration(marginItemDecoration);
                }

                // A new nested adapter on every bind replaces whatever a recycled holder showed
                // before.
                final CollectionMoviesAdapter adapter = new CollectionMoviesAdapter(movies, clickListener);
                this.recyclerView.setAdapter(adapter);
            }
        }
    }
}
