/*
 * Holds the feature flags that the features endpoint returns, in a lazily created singleton that
 * DataManager updates after a successful response. Every flag starts false until the first update.
 * The native food-and-drink flag is final and set only in the constructor, so its getter always
 * returns false.
 */
package com.dalnevia.dataManagers;

import com.dalnevia.models.FeatureResponse;

public class FeatureManager {
    private static FeatureManager singleton;
    private final boolean nativeFoodAndDrinkEnabled;
    private boolean countdownEnabled;
    private boolean filtersEnabled;

    public FeatureManager() {
        this.nativeFoodAndDrinkEnabled = false;
        this.countdownEnabled = false;
        this.filtersEnabled = false;
    }

    public static FeatureManager instance() {
        if (singleton == null) {
            singleton = new FeatureManager();
        }

        return singleton;
    }

    public void update(FeatureResponse response) {
        // Only the countdown and filters flags are replaced; each update overwrites the previous
        // values.
        countdownEnabled = response.countdownEnabled;
        filtersEnabled = response.filtersEnabled;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public boolean isFiltersEnabled() {
        return filtersEnabled;
    }

    public boolean isNativeFoodAndDrinkEnabled() {
        return nativeFoodAndDrinkEnabled;
    }
}
