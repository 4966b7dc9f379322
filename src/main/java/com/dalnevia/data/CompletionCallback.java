/*
 * Signals that an operation finished, with no result or error.
 */
package com.dalnevia.data;

public interface CompletionCallback {
    void onComplete();
}
