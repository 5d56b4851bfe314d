// Stand-in for the UC Gism SDK's event and its builder, which are not served: a name and its values.
package com.gism.sdk.event;

import java.util.Map;
import java.util.TreeMap;

public class GismEvent {
    public final String name;
    public final Map<String, Object> values;

    GismEvent(String name, Map<String, Object> values) {
        this.name = name;
        this.values = values;
    }

    public static class Builder<B extends Builder<B>> {
        private final String name;
        private final Map<String, Object> values = new TreeMap<>();

        public Builder(String name) {
            this.name = name;
        }

        @SuppressWarnings("unchecked")
        public B putKeyValue(String key, Object value) {
            values.put(key, value);
            return (B) this;
        }

        public GismEvent build() {
            return new GismEvent(name, values);
        }
    }
}
