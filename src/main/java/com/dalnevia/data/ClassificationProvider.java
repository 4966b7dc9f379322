package com.dalnevia.data;

import com.dalnevia.models.Classification;

public class ClassificationProvider {

    public static Classification fetch(String value) {
        // Classifications are keyed by id only, without a locale.
        return InMemoryDataStore.shared().fetch(Classification.class, Index.id(Id.of(value)));
    }
}
