/*
 * Shows one movie, looked up by the movieId extra in the current app locale, inside a
 * MovieFragment, and offers a share menu item. onCreate keeps the fetched movie in a field that
 * the share handler and reportMovieShare read later, so both skip movie-specific work when the
 * lookup returned null. The BaseActivity tracking hooks are overridden with a null screen name and
 * trackScreenName returning false.
 */
package com.dalnevia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.fragments.MovieFragment;
import com.dalnevia.models.Movie;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.GoogleTagManagerHelper;

/**
 * Displays a single movie.
 *
 */
public class MovieActivity extends BaseActivity {

    public static final String EXTRA_MOVIE_ID = "movieId";
    public static final String EXTRA_COME_FROM_MOVIES = "hasComeFromMovies";
    private Movie movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // getExtras returns null for an intent without extras, and containsKey below would then
        // throw.
        Bundle bundle = getIntent().getExtras();

        // Without movieId no fragment is added, the content frame stays empty and movie stays
        // null.
        if (bundle.containsKey(EXTRA_MOVIE_ID)) {

            MovieFragment movieFragment = new MovieFragment();

            String id = bundle.getString(EXTRA_MOVIE_ID);
            movie = Movie.fetchMovie(AppSettings.getLocale(), id);

            if (bundle.containsKey(EXTRA_COME_FROM_MOVIES)) {
                movieFragment.setHasComeFromMovies(bundle.getBoolean(EXTRA_COME_FROM_MOVIES));
            }

            // If the lookup finds nothing, the fragment is still shown but receives no movie.
            if (movie != null) {
                movieFragment.setMovie(movie);
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, movieFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movie, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;

            case R.id.menu_share:
                // The share is reported before the null check, so a tap with no movie still logs
                // VOX_Movie_Shared with an empty bundle.
                reportMovieShare();
                if (movie != null) {
                    // ACTION_SEND with type text/plain lets the system offer any app that accepts
                    // shared text; the message fills the movie title into
                    // movie_share_movie_message.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.movie_share_movie_message, movie.getTitle()));
                    intent.setType("text/plain");
                    startActivity(intent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void reportMovieShare(){

        Bundle bundle = new Bundle();

        if(movie != null){
            // The tag manager event and the bundle fields are filled only when a movie is loaded;
            // the analytics event below is sent either way.
            GoogleTagManagerHelper.pushEvent(MovieActivity.this,"movieDetailsShare","movieTitle",movie.getTitle());
            bundle.putString("movie_title",movie.getTitle());
            bundle.putString("movie_cast",movie.getCast());
            bundle.putString("movie_language",movie.getLanguage());
            bundle.putString("movie_classification",movie.getClassification().toString());
            bundle.putString("movie_genre",movie.getGenre());
        }

        AnalyticsEvent.track(null, Application.getContext(), "VOX_Movie_Shared", bundle);
    }

    @Override
    public String getTrackingScreenName() {
        return null;
    }

    /**
     * Returns false, paired with the null name from getTrackingScreenName above.
     */
    @Override
    public boolean trackScreenName(){
        return false;
    }
}
