/*
 * Supplies the path that ResourceLoader looks up through the class loader.
 */
package com.dalnevia.utils;

public interface Resource {
    String getPath();
}
