// Stand-in for the Google Analytics entry point (not served), under the name the app calls.
// It sends nothing: its trackers drop every hit.
package com.google.android.gms.analytics;

import android.content.Context;

public class d {

    private static d instance;

    private d() {
    }

    /** The single instance for the app. */
    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** Dispatch period in seconds: ignored, nothing is dispatched. */
    public void a(int seconds) {
    }

    /** A tracker for the given tracking id. */
    public h a(String trackingId) {
        return new h();
    }
}
