/*
 * Stores the fields a movie banner needs in final fields, either passed in one by one or copied
 * from a Movie. Like Movie, it keeps the raw rating and resolves it to a Classification on each
 * getClassification call. The rating itself has no getter.
 */
package com.dalnevia.models.movie;

import com.dalnevia.data.ClassificationProvider;
import com.dalnevia.models.Classification;

public class MovieBannerModel {
    private final String movieId;
    private final String title;
    private final String slug;
    private final int runtime;
    private final String language;
    private final String bannerUrl;
    private final String trailerUrl;
    private final int order;
    private final String rating;

    /**
     * The imageUrl parameter fills bannerUrl. order is stored exactly as given, while copying from
     * a Movie takes that movie's creation sequence number instead.
     */
    public MovieBannerModel(String id, String title, String slug, int runtime, String language, String imageUrl, String trailerUrl, int order, String rating) {
        this.movieId = id;
        this.title = title;
        this.slug = slug;
        this.runtime = runtime;
        this.language = language;
        this.bannerUrl = imageUrl;
        this.trailerUrl = trailerUrl;
        this.order = order;
        this.rating = rating;
    }

    /**
     * Has no null guard, so passing a null Movie throws NullPointerException, unlike MovieCard and
     * CinemaSelectorModel.
     */
    public MovieBannerModel(Movie movie) {
        movieId = movie.getMovieId();
        title = movie.getTitle();
        slug = movie.getSlug();
        runtime = movie.getRuntime();
        language = movie.getLanguage();
        bannerUrl = movie.getBannerUrl();
        trailerUrl = movie.getTrailerUrl();
        order = movie.getOrder();
        rating = movie.getRating();
    }

    public String getMovieId() {
        return movieId;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getLanguage() {
        return language;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public int getOrder() {
        return order;
    }

    public Classification getClassification() {
        return ClassificationProvider.fetch(rating);
    }
}
