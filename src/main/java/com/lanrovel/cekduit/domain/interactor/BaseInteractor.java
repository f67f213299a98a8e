package com.lanrovel.cekduit.domain.interactor;

import android.app.Activity;

import com.lanrovel.cekduit.data.preferences.AppPreferences;
import com.lanrovel.cekduit.util.AnalyticsLogger;

/**
 * Base for the interactors: the activity they act on, its analytics logger and the app's
 * preferences.
 */
public abstract class BaseInteractor {
    protected Activity activity;
    protected AnalyticsLogger analytics;
    protected AppPreferences preferences;

    public BaseInteractor(Activity activity, AnalyticsLogger analytics) {
        this.activity = activity;
        this.analytics = analytics;
        this.preferences = new AppPreferences(activity);
    }
}
