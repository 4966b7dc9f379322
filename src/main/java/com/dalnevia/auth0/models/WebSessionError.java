/*
 * Lists the failure kinds a web session request can report.
 */
package com.dalnevia.auth0.models;

public enum WebSessionError {
    INCOMPLETE_CREDENTIALS,
    ENCODING_REQUEST,
    DECODING_RESPONSE,
    COMMUNICATION,
    GENERAL_ERROR;
}
