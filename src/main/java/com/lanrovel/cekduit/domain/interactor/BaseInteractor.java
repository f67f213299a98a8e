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
    protected AnalyticsLogger accountListener;
    protected AppPreferences preferences;

    public BaseInteractor(Activity activity, AnalyticsLogger accountListener) {
        this.activity = activity;
        this.accountListener = accountListener;
        this.preferences = new AppPreferences(activity);
    }
}
