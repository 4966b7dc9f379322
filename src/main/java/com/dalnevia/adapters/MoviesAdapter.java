/*
 * Shows movie posters in a RecyclerView, each sized to one height computed from the screen width
 * when the adapter is built, and reports taps and impressions. A tap reaches the click listener
 * through the holder's current adapter position. Attaching a holder to the window queues a
 * view-item-list tracking event with the items for that holder's slug. The slug is stored on the
 * holder during binding, which RecyclerView does before attaching, so the event refers to the
 * movie being shown.
 */
package com.dalnevia.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.data.FirebaseTrackingProvider;
import com.dalnevia.models.firebaseTracking.FirebaseTracking;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingEvent;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingItem;
import com.dalnevia.models.movie.MovieThumbModel;
import com.dalnevia.utils.EventQueueManager;
import com.dalnevia.utils.Image;

import java.util.List;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.ViewHolder> {
    private final List<MovieThumbModel> movies;
    private final TableRow.LayoutParams params;

    private OnMovieClickListener movieClickListener;
    /**
     * Poster height-to-width ratio, applied to half the screen width. It is stored from a float
     * literal, so the value is slightly below 1.43.
     */
    private static final double POSTER_RATIO = 1.43f;

    /**
     * Example: a 1080-pixel-wide display gives 540 × 1.43 ≈ 772.2, which is truncated to 772
     * pixels.
     */
    private static int getPosterHeight() {
        final WindowManager wm = (WindowManager) Application.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final int width = metrics.widthPixels;
        return (int) ((width / 2.0) * POSTER_RATIO);
    }

    public MoviesAdapter(final List<MovieThumbModel> movies) {
        this.movies = movies;
        // Computed once at construction, and the same params object is given to every poster, so
        // all posters share one height.
        this.params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPosterHeight());
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Nothing is queued when the provider has no event for this key. Otherwise an event is
        // queued on every attach, so scrolling an item back into view queues it again.
        final FirebaseTrackingEvent event = FirebaseTrackingProvider.shared().
                getEventforName(FirebaseTrackingProvider.Key.VIEW_ITEM_LIST.value);
        if(event != null) {
            final List<FirebaseTrackingItem> firebaseTrackingItems = FirebaseTrackingProvider.shared().
                    getItemsforIdentifier(holder.movieSlug);
            EventQueueManager.instance().
                    addEventToViewItemListQueue(new FirebaseTracking(event, firebaseTrackingItems));
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View moviesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_movies, parent, false);
        // The position comes from getBindingAdapterPosition and can be NO_POSITION while the item
        // is being removed; such a tap is ignored.
        return new ViewHolder(moviesView, position -> {
            if (this.movieClickListener != null && position != RecyclerView.NO_POSITION) {
                this.movieClickListener.onMovieClick(this.movies.get(position));
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final MovieThumbModel model = this.movies.get(position);
        Image.lazyload(model.getPosterUrl(), holder.posterImageView, R.drawable.placeholder_poster);
        // onViewAttachedToWindow reads this to pick the tracking items for the poster.
        holder.movieSlug = model.getSlug();
        holder.posterImageView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public void setMovieClickListener(final OnMovieClickListener movieClickListener) {
        this.movieClickListener = movieClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private String movieSlug;

        @NonNull
        private final ImageView posterImageView;

        public ViewHolder(@NonNull final View itemView, final ViewHolderClickListener listener) {
            super(itemView);
            posterImageView = itemView.findViewById(R.id.row_grid_movie_image);
            // The position is looked up at tap time rather than at construction, so a recycled
            // holder reports the movie it currently shows.
            posterImageView.setOnClickListener(v -> listener.viewClicked(getBindingAdapterPosition()));
        }
    }
}
