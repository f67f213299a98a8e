// Stand-in, written for this project, for an unnamed library whose real name is
// unknown; the app starts it with its context and its version (not the library's code).
package com.b.a;

import android.content.Context;

/**
 * Start-up hook of an unnamed library: keeps the application context and the
 * app's version.
 */
public final class j {

    private static volatile Context appContext;
    private static volatile String appVersion;

    private j() {
    }

    /**
     * Keeps the application context of the given context.
     *
     * @param context any context of the app
     */
    public static void a(Context context) {
        if (context == null) {
            return;
        }
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
    }

    /**
     * Keeps the app's version.
     *
     * @param version the version name
     */
    public static void a(String version) {
        appVersion = version;
    }
}
