/*
 * Marks a type that can report its own Id.
 */
package com.dalnevia.data;

public interface Identifiable {
    Id getId();
}
