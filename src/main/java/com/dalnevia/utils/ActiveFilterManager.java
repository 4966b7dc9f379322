/*
 * Keeps one app-wide set of selected filters inside a LiveData, so screens can observe changes and
 * query them. Setters change the same set in place and then call setValue with it, which pushes
 * the change to observers. Readers derive tag sets, per-type subsets, per-category counts and
 * membership from that set. Until the first filter is added the LiveData holds no value, and every
 * reader then returns an empty result. The MOVIES views keep only filters whose category tag is
 * "l" or "g", while SESSIONS sees every filter.
 */
package com.dalnevia.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.dalnevia.models.filters.Category;
import com.dalnevia.models.filters.Filter;
import com.dalnevia.models.filters.Filters;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class ActiveFilterManager {
    /**
     * Created on the first shared() call and reused afterwards, so every caller works on the same
     * filter set.
     */
    private static ActiveFilterManager instance;

    /**
     * Each change sets the value again, so observers registered at any point see every change.
     */
    private MutableLiveData<Set<Filter>> activeFilters = new MutableLiveData<>();

    public static ActiveFilterManager shared() {
        if (instance == null) {
            instance = new ActiveFilterManager();
        }
        return instance;
    }

    /**
     * LiveData.setValue must run on the main thread, so callers have to invoke this there. Adding
     * a filter the set already holds, by equals and hashCode, leaves the set unchanged, but
     * observers are still notified.
     */
    public void setActiveFilter(Filter filter) {
        if (activeFilters.getValue() != null) {
            // Adds to the existing set in place, then sets it back to notify observers.
            activeFilters.getValue().add(filter);
            activeFilters.setValue(activeFilters.getValue());
        } else {
            Set<Filter> filters = new HashSet<>();
            filters.add(filter);
            activeFilters.setValue(filters);
        }
    }

    /**
     * Does nothing, and notifies nobody, if no filter was ever added.
     */
    public void removeActiveFilter(Filter filter) {
        if (activeFilters.getValue() != null) {
            Set<Filter> filters = activeFilters.getValue();
            AtomicReference<Filter> filterToRemove = new AtomicReference<>();
            // Looks for the stored element that equals the argument, so the removed instance is
            // the one held in the set.
            activeFilters.getValue().forEach(activeFilter -> {
                if (activeFilter.equals(filter)) {
                    filterToRemove.set(activeFilter);
                }
            });
            // When nothing matched, the reference is still null and the set is left as it was, yet
            // observers are notified below anyway.
            filters.remove(filterToRemove.get());
            // Setting the same set back notifies observers.
            activeFilters.setValue(filters);
        }
    }

    /**
     * Observers are called only while the owner is active, and they get the current value on
     * registration only if a filter has been added before.
     */
    public void addActiveFilterObserver(LifecycleOwner owner, Observer<Set<Filter>> observer) {
        activeFilters.observe(owner, observer);
    }

    public void removeActiveFilterObserver(Observer<Set<Filter>> observer) {
        activeFilters.removeObserver(observer);
    }

    /**
     * Returns all applied filters tags
     */
    public Set<String> getActiveFilterTags(Filters.Type type) {
        // Builds a new tag set each call. SESSIONS maps every filter, MOVIES keeps only category
        // tags "l" or "g", and any other type gets the empty set.
        if (activeFilters.getValue() != null) {
            if (type == Filters.Type.SESSIONS) {
                return activeFilters.getValue().stream()
                        .map(Filter::getTag)
                        .collect(Collectors.toSet());
            } else if (type == Filters.Type.MOVIES) {
                return activeFilters.getValue().stream()
                        .filter((filter) ->
                                filter.getCategory().getTag().equals("l") || filter.getCategory().getTag().equals("g")
                        )
                        .map(Filter::getTag)
                        .collect(Collectors.toSet());
            }
        }
        return Collections.emptySet();
    }

    /**
     * Hands out the stored set itself, so changes made through it reach no observer. The empty
     * fallback is immutable.
     */
    public Set<Filter> getActiveFilters() {
        if (activeFilters.getValue() != null) {
            return activeFilters.getValue();
        }
        return Collections.emptySet();
    }

    /**
     * SESSIONS returns the live stored set, while MOVIES returns a new filtered copy that does not
     * follow later changes.
     */
    public Set<Filter> getActiveFiltersForType(Filters.Type type) {
        if (activeFilters.getValue() != null) {
            if (type == Filters.Type.SESSIONS) {
                return activeFilters.getValue();
            } else if (type == Filters.Type.MOVIES) {
                return activeFilters.getValue()
                        .stream()
                        .filter(
                                (filter) -> {
                                    return filter.getCategory().getTag().equals("g") || filter.getCategory().getTag().equals("l");
                                }
                        )
                        .collect(Collectors.toSet());
            }
        }
        return Collections.emptySet();
    }

    /**
     * The isEmpty test only short-cuts, and the stream matches by equals just like
     * removeActiveFilter.
     */
    public boolean containsActiveFilter(Filter filter) {
        if (activeFilters.getValue() != null) {
            if (activeFilters.getValue().isEmpty()) {
                return false;
            }
            return activeFilters.getValue().stream().anyMatch(activeFilter -> activeFilter.equals(filter));
        }
        return false;
    }

    /**
     * Counts filters whose tag contains the category tag followed by a colon. For a category tag
     * "x", "x:1" and "x:2" count and "y:1" does not, giving 2.
     */
    public long getActiveFilterCountForCategory(Category category) {
        if (activeFilters.getValue() != null) {
            return activeFilters.getValue().stream()
                    .filter(
                            filter -> filter.getTag().contains(String.format("%s:", category.getTag()))
                    )
                    .count();
        } else {
            return 0;
        }
    }

    /**
     * Leaves the set empty but still set, so later adds reuse it and observers receive the same,
     * now empty, set.
     */
    public void clearActiveFilters() {
        if (activeFilters.getValue() != null) {
            // Empties the set in place, then sets it back to notify observers.
            activeFilters.getValue().clear();
            activeFilters.setValue(activeFilters.getValue());
        }
    }
}
