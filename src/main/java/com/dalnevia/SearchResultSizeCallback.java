package com.dalnevia;

/**
 * Told how many results a search query found (movies, cinemas and experiences together).
 */
public interface SearchResultSizeCallback {
    /**
     * A size of 0 means the query matched nothing.
     */
    void onQuery(int size);
}
