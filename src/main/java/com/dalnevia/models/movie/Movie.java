/*
 * Holds one film's record as read from JSON by Gson, with "id" mapped to movieId and "recommended"
 * to a list of strings. Each instance takes a sequence number from a static counter when it is
 * constructed. compareTo sorts by that number, so a sorted list keeps the movies in the order they
 * were constructed. The classification is looked up from the rating string on every call rather
 * than stored. assertIntegrity reports a record as whole only when ten required fields are
 * non-null.
 */
package com.dalnevia.models.movie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalnevia.data.ClassificationProvider;
import com.dalnevia.data.Entity;
import com.dalnevia.data.Id;
import com.dalnevia.data.Identifiable;
import com.dalnevia.data.Localised;
import com.dalnevia.models.Classification;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Movie extends Entity implements Serializable, Identifiable, Localised, Comparable<Movie> {
    /**
     * Day/month/four-digit-year pattern, published for callers that parse or print release dates
     * with a date formatter.
     */
    public static final String MOVIE_RELEASE_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * ISO-style year-month-day pattern, published for opening dates.
     */
    public static final String MOVIE_OPENING_FORMAT = "yyyy-MM-dd";

    /**
     * Shared by every Movie and never reset, so numbers keep rising across loads. For example, the
     * third Movie ever built gets order 2.
     */
    private static int index = 0;

    @Expose
    @SerializedName("id")
    private String movieId;
    @Expose
    private String title;
    @Expose
    private String slug;
    @Expose
    private String cast;
    @Expose
    private String genre;
    @Expose
    private String rating;
    @Expose
    private int runtime;
    @Expose
    private String language;
    @Expose
    private String synopsis;
    @Expose
    private Date releaseDate;
    @Expose
    private String posterUrl;
    @Expose
    private String bannerUrl;
    @Expose
    private String trailerUrl;
    @Expose
    private String subtitles;
    /**
     * nowShowing, advanced and comingSoon are boxed Booleans, so they stay null when the JSON
     * omits them. Unboxing a null getter result throws NullPointerException.
     */
    @Expose
    private Boolean nowShowing;
    @Expose
    private Boolean advanced;
    @Expose
    private Boolean comingSoon;
    @Expose
    @SerializedName("recommended")
    private List<String> recommended;
    // Assigned in creation order; used by compareTo
    @Expose
    private final int order = index++;
    @Expose
    private String languageCode;
    @Expose
    private String regionCode;

    @Override
    public String toString() {
        return "Movie{" +
                "movieId='" + movieId + '\'' +
                ", title='" + title + '\'' +
                ", slug='" + slug + '\'' +
                ", cast='" + cast + '\'' +
                ", genre='" + genre + '\'' +
                ", rating='" + rating + '\'' +
                ", duration=" + runtime +
                ", language='" + language + '\'' +
                ", synopsis='" + synopsis + '\'' +
                ", releaseDate=" + releaseDate +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", trailerUrl='" + trailerUrl + '\'' +
                ", subtitles='" + subtitles + '\'' +
                ", nowShowing=" + nowShowing +
                ", advanced=" + advanced +
                ", comingSoon=" + comingSoon +
                ", order=" + order +
                ", relatedMovies=" + recommended +
                '}';
    }

    public Classification getClassification() {
        // Resolved again on each call from the raw rating string, so a changed provider mapping
        // shows up immediately.
        return ClassificationProvider.fetch(rating);
    }

    public String getMovieId() {
        return movieId;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String getRegionCode() {
        return regionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getCast() {
        return cast;
    }

    public String getGenre() {
        return genre;
    }

    public String getRating() {
        return rating;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getLanguage() {
        return language;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public Boolean getNowShowing() {
        return nowShowing;
    }

    public Boolean getAdvanced() {
        return advanced;
    }

    public Boolean getComingSoon() {
        return comingSoon;
    }

    public int getOrder() {
        return order;
    }

    public List<String> getRecommended() {
        return recommended;
    }

    @Override
    public Id getId() {
        return Id.of(movieId);
    }

    @Override
    public int compareTo(Movie other) {
        // Integer.compare cannot overflow the way subtracting the two numbers could. With orders 3
        // and 7 it returns a negative value, so the movie built earlier sorts first.
        return Integer.compare(order, other.order);
    }

    @Override
    public boolean assertIntegrity() {
        // Only these ten fields are required. A movie with no bannerUrl, slug, flags, recommended
        // list or codes still passes, and runtime is never checked.
        return movieId != null
                && title != null
                && cast != null
                && genre != null
                && rating != null
                && language != null
                && synopsis != null
                && releaseDate != null
                && posterUrl != null
                && trailerUrl != null;
    }
}
