/*
 * Walks the app's start screens in Robolectric on a paused main looper, moving the clock by hand
 * with idle so the splash delay is checked to the millisecond. The first test follows a fresh
 * install from splash through privacy, terms and PIN creation to the main screen, printing each
 * screen's visible text. The second test stores earlier answers in AppPreferences to copy a later
 * launch. The third test leaves the splash during its delay. Each test reads AppPreferences
 * directly to confirm what the screens saved.
 */
package com.lanrovel.cekduit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovel.cekduit.data.preferences.AppPreferences;
import com.lanrovel.cekduit.ui.screen.MainActivity;
import com.lanrovel.cekduit.ui.screen.pin.PinActivity;
import com.lanrovel.cekduit.ui.screen.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a new user walks it: splash, 3 s, privacy, terms, PIN set, main screen,
 * printing each screen's visible text. Then a later launch, which goes straight to the PIN check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWalkTest {

    @Test
    public void firstLaunchWalksFromSplashToMainScreen() {
        // With no stream, logs are no longer echoed to the console, so only print's output shows;
        // ShadowLog still records them for getLogsForTag below.
        ShadowLog.stream = null;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // The id made on this first launch is checked again on the main screen, to prove no later
        // step replaces it.
        String uniqueId = preferences.getUniqueId();
        assertFalse(uniqueId.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("app_open"));
        print("Splash", splash.get());

        // At 2900 ms the scene container still holds no fragment; the next 100 ms reach 3000 ms,
        // where the privacy page appears, so the delay must end between those two marks.
        idle(2900);
        assertNull(splash.get().getSupportFragmentManager().findFragmentById(R.id.splashSceneContainer));
        idle(100);
        WebView privacyPage = splash.get().findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy.html", shadowOf(privacyPage).getLastLoadedUrl());
        print("Privacy", splash.get());

        // The first button click only swaps privacy for terms; idle(0) runs the posted screen
        // change, and acceptance is not yet stored.
        splash.get().findViewById(R.id.button).performClick();
        idle(0);
        assertFalse(preferences.isPrivacyTermsAccepted());
        TextView usage = splash.get().findViewById(R.id.usageText);
        assertEquals("By using Cek Duit you agree to the terms below", usage.getText().toString());
        WebView termsPage = splash.get().findViewById(R.id.webview);
        assertEquals("file:///android_asset/terms.html", shadowOf(termsPage).getLastLoadedUrl());
        print("Terms", splash.get());

        // The second click on the same button, now on the terms page, is the one that stores
        // acceptance, finishes the splash and starts the PIN screen.
        splash.get().findViewById(R.id.button).performClick();
        assertTrue(preferences.isPrivacyTermsAccepted());
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric records started activities without launching them, so each next screen is
        // built from the captured intent.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, next).setup().get();
        assertEquals("Create a PIN", ((TextView) pin.findViewById(R.id.pinTitle)).getText().toString());
        print("PIN", pin);
        // Submitting an empty PIN must show a toast and open nothing.
        pin.findViewById(R.id.pinSubmit).performClick();
        assertEquals("Please enter your PIN", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pin).getNextStartedActivity());
        ((EditText) pin.findViewById(R.id.pinInput)).setText("2468");
        pin.findViewById(R.id.pinSubmit).performClick();
        assertEquals("2468", preferences.getPin());
        next = shadowOf(pin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // idle(0) lets the main screen's posted work run before its text is printed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(0);
        print("Main", main);
        assertEquals(uniqueId, new AppPreferences(main).getUniqueId());
    }

    @Test
    public void laterLaunchGoesStraightToPinCheckWhichRefusesWrongPin() {
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // These three calls stand for a user who has already been through the first launch.
        preferences.saveUniqueId("device-1");
        preferences.acceptPrivacyTerms();
        preferences.savePin("2468");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        assertNull(splash.getSupportFragmentManager().findFragmentById(R.id.splashSceneContainer));
        // An id that already exists is kept, not replaced.
        assertEquals("device-1", preferences.getUniqueId());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());

        PinActivity pin = Robolectric.buildActivity(PinActivity.class, next).setup().get();
        assertEquals("Enter your PIN", ((TextView) pin.findViewById(R.id.pinTitle)).getText().toString());
        ((EditText) pin.findViewById(R.id.pinInput)).setText("1111");
        pin.findViewById(R.id.pinSubmit).performClick();
        // A wrong PIN shows a toast and leaves the PIN screen open; only the stored "2468" moves
        // on and finishes it.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertFalse(pin.isFinishing());
        ((EditText) pin.findViewById(R.id.pinInput)).setText("2468");
        pin.findViewById(R.id.pinSubmit).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void leavingTheSplashDuringItsDelayOpensNothingLate() {
        // Home: the splash is stopped when the delay ends; the privacy page shows on its return.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Stopped before the 3000 ms delay ends, so the delay runs out while the splash is hidden.
        splash.pause().stop();
        idle(3000);
        // On return, idle(0) runs what the stopped splash held back, and the privacy page shows.
        splash.start().resume();
        idle(0);
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) splash.get().findViewById(R.id.webview)).getLastLoadedUrl());

        // Back: the splash finishes, and nothing opens after the delay.
        new AppPreferences(RuntimeEnvironment.getApplication()).acceptPrivacyTerms();
        // Terms are accepted here, so without the back press the delay would start the PIN screen.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        later.onBackPressed();
        idle(3000);
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due by then; idle(0) runs
     * only tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Prints the text of each shown TextView, and the address of each shown WebView.
     */
    private static void print(String screen, Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("[" + screen + "]" + text);
    }

    /**
     * Walks the view tree depth first, so text comes out in layout order.
     */
    private static void collect(View view, StringBuilder text) {
        // A hidden view's whole subtree is skipped, since isShown is false for its children too.
        if (!view.isShown()) {
            return;
        }
        // EditText and Button are TextViews, so their text is printed too; empty text is left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof WebView) {
            text.append(" | web: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
