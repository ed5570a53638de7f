// Stand-in for a Google Analytics tracker (not served), under the name the app calls.
// Its settings are ignored and it sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class h {

    h() {
    }

    /** Exception reporting: ignored. */
    public void a(boolean enabled) {
    }

    /** Automatic activity tracking: ignored. */
    public void b(boolean enabled) {
    }

    /** Advertising id collection: ignored. */
    public void c(boolean enabled) {
    }

    /** Takes a hit built by e.d and drops it: nothing is sent. */
    public void a(Map<String, String> hit) {
    }
}
