/*
 * An analytics event made through its Builder: the name is fixed when the builder is created,
 * properties may be replaced, and build copies both into the message.
 */
package com.pridedor.core.analytics.api;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A named analytics event with its properties.
 */
public class AnalyticsMessage {

    private final String name;
    private final Map<String, Object> properties;

    private AnalyticsMessage(Builder builder) {
        this.name = builder.name;
        this.properties = builder.properties;
    }

    @Override
    public String toString() {
        return name + " " + properties;
    }

    public static class Builder {
        private final String name;
        /**
         * Empty until withProperties is called; the map passed there is kept as given, not copied.
         */
        private Map<String, Object> properties = ImmutableMap.of();

        public Builder(String name) {
            this.name = name;
        }

        public Builder withProperties(Map<String, Object> properties) {
            this.properties = properties;
            return this;
        }

        public AnalyticsMessage build() {
            return new AnalyticsMessage(this);
        }
    }
}
