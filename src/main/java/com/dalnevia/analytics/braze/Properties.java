/*
 * Builds the BrazeProperties attached to custom Braze events. A Builder fills one BrazeProperties
 * through its typed add methods. finalise wraps that same instance in a Properties, so values
 * added to the builder afterwards also appear in the finalised object.
 */
package com.dalnevia.analytics.braze;

import com.braze.models.outgoing.BrazeProperties;

import java.util.Date;

public class Properties {

    private final BrazeProperties internal;

    public static Builder collection() {
        return new Builder();
    }

    /**
     * Shares the builder's BrazeProperties instead of copying it.
     */
    private Properties(Builder builder) {
        internal = builder.internal;
    }

    public BrazeProperties getInternal() {
        return internal;
    }

    public static class Builder {

        private final BrazeProperties internal = new BrazeProperties();

        public Builder add(Key key, int value) {
            // A null key is skipped silently and the chain continues; every add overload follows
            // this rule.
            if(key != null) {
                internal.addProperty(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, long value) {
            if(key != null) {
                internal.addProperty(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, double value) {
            if(key != null) {
                internal.addProperty(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, boolean value) {
            if(key != null) {
                internal.addProperty(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, String value) {
            if(key != null) {
                internal.addProperty(key.value, value);
            }
            return this;
        }

        public Builder add(Key key, Date value) {
            if(key != null) {
                internal.addProperty(key.value, value);
            }
            return this;
        }

        public Properties finalise() {
            return new Properties(this);
        }

    }

}
