package com.dalnevia.data;

/** The in-memory store's package-level access, for tests. */
public class Store {
    /**
     * Lets tests in other packages reach the package-level shared store.
     */
    public static InMemoryDataStore shared() {
        return InMemoryDataStore.shared();
    }
}
