/*
 * Wraps one FirebaseAnalytics instance and sends a fixed event name through logEvent with no
 * parameters, so callers choose the event by calling the matching method.
 */
package com.lanrovel.cekduit.util;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's usage events to Firebase Analytics, one event name per method.
 */
public class AnalyticsLogger {
    /**
     * Given by the constructor and used by each of the four log methods.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsLogger(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public void logAppOpen() {
        firebaseAnalytics.logEvent("app_open", null);
    }

    public void logAppLeave() {
        firebaseAnalytics.logEvent("app_leave", null);
    }

    public void logRefreshPulled() {
        firebaseAnalytics.logEvent("refresh_pulled", null);
    }

    public void logCollectionDone() {
        firebaseAnalytics.logEvent("collection_done", null);
    }
}
