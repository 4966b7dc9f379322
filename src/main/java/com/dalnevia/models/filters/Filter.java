/*
 * Pairs a Category with an Option and names the pair by the tag "category:option". For example,
 * tags "genre" and "action" give "genre:action". Both parts must be non-null, because getTag,
 * equals and hashCode all call their getTag.
 */
package com.dalnevia.models.filters;

import java.util.Objects;

public class Filter {
    private final Category category;
    private final Option option;

    public Filter(Category category, Option option) {
        this.category = category;
        this.option = option;
    }

    public String getTag() {
        return String.format("%s:%s", category.getTag(), option.getTag());
    }

    public Category getCategory() {
        return category;
    }

    public Option getOption() {
        return option;
    }

    /**
     * Equality and hashCode compare tags only, not the Category or Option objects.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;

        if(obj == null || this.getClass() != obj.getClass()) return false;

        Filter filter = (Filter)obj;

        return category.getTag().equals(filter.getCategory().getTag())
                && this.getOption().getTag().equals(filter.getOption().getTag());
    }

    @Override
    public int hashCode() {
        // Hashes the same two tags that equals compares, so equal filters give the same hash and a
        // HashSet keeps only one per tag pair.
        return Objects.hash(category.getTag(), option.getTag());
    }
}
