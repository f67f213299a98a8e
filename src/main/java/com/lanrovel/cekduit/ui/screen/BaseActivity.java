/*
 * Base for the app's activities. onCreate calls j.a with this activity and then with a fixed
 * version string, and builds the AnalyticsLogger that subclasses reach through the protected
 * analytics field.
 */
package com.lanrovel.cekduit.ui.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.b.a.j;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrovel.cekduit.util.AnalyticsLogger;

public abstract class BaseActivity extends AppCompatActivity {
    protected AnalyticsLogger analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        j.a(this);
        j.a("1.0.22");
        analytics = new AnalyticsLogger(FirebaseAnalytics.getInstance(this));
    }
}
