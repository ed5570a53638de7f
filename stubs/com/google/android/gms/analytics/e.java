// Stand-in for the Google Analytics hit builders (not served), under the names the app calls.
// The timing builder d only collects its fields into a map; nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {

    /** Builds a timing hit. */
    public static class d {

        private final Map<String, String> fields = new HashMap<>();

        /** Category. */
        public d b(String category) {
            fields.put("category", category);
            return this;
        }

        /** Time in milliseconds. */
        public d a(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }

        /** Variable name. */
        public d a(String variable) {
            fields.put("variable", variable);
            return this;
        }

        /** Label. */
        public d c(String label) {
            fields.put("label", label);
            return this;
        }

        /** The hit's fields. */
        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }
}
