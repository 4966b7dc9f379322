/*
 * Collects analytics properties as a string-keyed map, each entry keyed by a Key's string and
 * holding an int, long, double, boolean, String or Date boxed as Object. Values go in through the
 * Builder's overloaded add methods and are fixed into a Properties instance by finalise(). A null
 * key is skipped.
 */
package com.dalnevia.tealium;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Properties {

    public static Builder collection() {
        return new Builder();
    }

    private final Map<String, Object> internal;

    private Properties(Builder builder) {
        // The builder's map is shared, not copied, so adding through the builder after finalise()
        // changes this instance too.
        this.internal = builder.internal;
    }

    public Map<String, Object> getInternal() {
        return internal;
    }

    public static class Builder {

        private final Map<String, Object> internal = new HashMap<>();

        public Builder add(Key key, int value) {
            if (key != null) {
                internal.put(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, long value) {
            if (key != null) {
                internal.put(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, double value) {
            if (key != null) {
                internal.put(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, boolean value) {
            if (key != null) {
                internal.put(key.value, value);
            }
            return this;
        }

        /**
         * A null String value is still stored under its key; only a null key is skipped.
         */
        public Builder add(Key key, String value) {
            if (key != null) {
                internal.put(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, Date value) {
            if (key != null) {
                internal.put(key.value, value);
            }
            return this;
        }

        public Properties finalise() {
            return new Properties(this);
        }
    }
}
