package com.lanrovel.cekduit.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in SharedPreferences: the device's unique id, the privacy and terms
 * acceptance, the first use mark, the user's name and email, and the PIN.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "cekduit_preferences";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_PRIVACY_TERMS_ACCEPTED = "privacy_terms_accepted";
    private static final String KEY_FIRST_USE = "first_use";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_PIN = "pin";

    private SharedPreferences preferences;

    /**
     * Read once here, so marking the first use done leaves this object answering true.
     */
    private boolean firstUse;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        firstUse = preferences.getBoolean(KEY_FIRST_USE, true);
    }

    /**
     * An empty string until an id is saved.
     */
    public String getUniqueId() {
        return preferences.getString(KEY_UNIQUE_ID, "");
    }

    public void saveUniqueId(String uniqueId) {
        preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
    }

    public boolean isPrivacyTermsAccepted() {
        return preferences.getBoolean(KEY_PRIVACY_TERMS_ACCEPTED, false);
    }

    public void acceptPrivacyTerms() {
        preferences.edit().putBoolean(KEY_PRIVACY_TERMS_ACCEPTED, true).apply();
    }

    public boolean isFirstUse() {
        return firstUse;
    }

    public void markFirstUseDone() {
        preferences.edit().putBoolean(KEY_FIRST_USE, false).apply();
    }

    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, "");
    }

    public String getUserEmail() {
        return preferences.getString(KEY_USER_EMAIL, "");
    }

    /**
     * An empty string until a PIN is saved.
     */
    public String getPin() {
        return preferences.getString(KEY_PIN, "");
    }

    public void savePin(String pin) {
        preferences.edit().putString(KEY_PIN, pin).apply();
    }
}
