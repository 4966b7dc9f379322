package com.dalnevia.utils;

/**
 * The environment a build is made for (Application.BUILD_TYPE).
 */
public enum BuildType {
    DEVELOPMENT,
    UAT,
    PRODUCTION;

    /**
     * Each check is true for exactly one constant.
     */
    public boolean isDevelopment() {
        return this == DEVELOPMENT;
    }

    public boolean isUat() {
        return this == UAT;
    }

    public boolean isProduction() {
        return this == PRODUCTION;
    }
}
