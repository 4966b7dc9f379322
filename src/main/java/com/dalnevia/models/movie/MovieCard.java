package com.dalnevia.models.movie;

/**
 * Holds the fields a movie card shows, with the classification already turned into an image URL.
 * It can be copied from a Movie or set field by field. A null Movie leaves every string null and
 * runtime 0.
 */
public class MovieCard {
    private String id;
    private String title;
    private String slug;
    private String posterImage;
    private String language;
    private int runtime;
    private String classificationImage;
    private String genre;

    public MovieCard(Movie movie) {
        if (movie != null) {
            id = movie.getMovieId();
            title = movie.getTitle();
            slug = movie.getSlug();
            posterImage = movie.getPosterUrl();
            language = movie.getLanguage();
            runtime = movie.getRuntime();
            // Resolves the rating once, here, and calls getImageUrl on whatever the provider
            // returns. For this to work, the movie's rating must map to a non-null Classification.
            classificationImage = movie.getClassification().getImageUrl();
            genre = movie.getGenre();
        }
    }

    /**
     * Takes classificationImage directly as an image URL, with no rating lookup.
     */
    public MovieCard(String id, String title, String slug, String posterImage, String language, int runtime, String classificationImage, String genre) {
        this.id = id;
        this.title = title;
        this.slug = slug;
        this.posterImage = posterImage;
        this.language = language;
        this.runtime = runtime;
        this.classificationImage = classificationImage;
        this.genre = genre;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public String getSlug() {
        return slug;
    }

    public String getLanguage() {
        return language;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getClassificationImage() {
        return classificationImage;
    }

    public String getGenre() {
        return genre;
    }
}
