package com.dalnevia;

/**
 * Reports the outcome of an operation that returns no data.
 */
public interface GenericCallback {
    void onSuccess();

    /**
     * No cause is passed; the caller learns only that the operation failed.
     */
    void onFailure();
}
