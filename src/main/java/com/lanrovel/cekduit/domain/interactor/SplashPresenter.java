/*
 * Drives the launch flow: a 3-second splash, then either the PIN screen or a two-step consent
 * flow. The constructor first makes sure a random unique id is stored. startSplashDelay chooses
 * the route. The privacy screen's button opens the terms fragment, and only the terms button
 * records acceptance and moves on, so both pages come before acceptance is saved. Each setup
 * method fills a given layout, loading its page into a WebView behind a spinner dialog.
 */
package com.lanrovel.cekduit.domain.interactor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.ui.screen.pin.PinActivity;
import com.lanrovel.cekduit.ui.screen.splash.SplashActivity;
import com.lanrovel.cekduit.ui.screen.splash.SplashPrivacyFragment;
import com.lanrovel.cekduit.ui.screen.splash.SplashTermsFragment;
import com.lanrovel.cekduit.util.AnalyticsLogger;
import com.lanrovel.cekduit.util.support.FragmentNavigator;

import java.util.UUID;

public class SplashPresenter extends BaseInteractor {

    public SplashPresenter(SplashActivity screen, AnalyticsLogger analytics) {
        super(screen, analytics);

        // Creates the id only when none is stored, so later launches keep the same UUID.
        if (preferences.getUniqueId().equals("")) {
            preferences.saveUniqueId(UUID.randomUUID().toString());
        }
    }

    /**
     * finish() takes the splash off the back stack, so Back from the PIN screen does not return
     * here.
     */
    private void navigateToPin() {
        activity.startActivity(new Intent(activity, PinActivity.class));
        activity.finish();
    }

    public void startSplashDelay() {
        analytics.logAppOpen();
        // new Handler() binds to the calling thread's Looper, so this must be called on the main
        // thread for the UI work inside run().
        new Handler().postDelayed(new Runnable() {

            public void run() {
                // Back during the delay finished the splash, so nothing opens after it.
                if (activity.isFinishing()) {
                    return;
                }
                // Once acceptance is stored, the consent screens are skipped on every later
                // launch.
                if (preferences.isPrivacyTermsAccepted()) {
                    navigateToPin();
                } else {
                    SplashPrivacyFragment privacyFragment = new SplashPrivacyFragment();
                    privacyFragment.setPresenter(SplashPresenter.this);
                    FragmentNavigator.showFragment(activity, R.id.splashSceneContainer, privacyFragment);
                }
            }
        }, 3000);
    }

    public void setupPrivacyScreen(View layout) {
        WebView webView = layout.findViewById(R.id.webview);
        // Built-in zoom lets the user enlarge the page text, and the scroll bars stay visible over
        // the content.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // The spinner is shown before loading and dismissed in onPageFinished. The isShowing check
        // stops a second finished page, such as after a redirect, from dismissing it twice.
        final ProgressDialog progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(activity.getString(R.string.dialog_title_info));
        progressDialog.setMessage(activity.getString(R.string.dialog_title_msg));
        progressDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL into the same view and returning true keeps followed links inside
            // this WebView instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            // Shows the load error's description in a short toast.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(activity.getString(R.string.privacy_url));

        Button button = layout.findViewById(R.id.button);
        // Moving on to the terms records nothing; acceptance is saved only from the terms screen.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashTermsFragment termsFragment = new SplashTermsFragment();
                termsFragment.setPresenter(SplashPresenter.this);
                FragmentNavigator.showFragment(activity, R.id.splashSceneContainer, termsFragment);
            }
        });
    }

    /**
     * Same WebView and spinner setup as the privacy screen, with a usage text formatted with the
     * app name and the terms URL loaded instead.
     */
    public void setupTermsScreen(View layout) {
        ((TextView) layout.findViewById(R.id.usageText)).setText(activity.getString(R.string.splash_usage, activity.getString(R.string.app_name)));

        WebView webView = layout.findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(activity.getString(R.string.dialog_title_info));
        progressDialog.setMessage(activity.getString(R.string.dialog_title_msg));
        progressDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(activity.getString(R.string.terms_url));

        Button button = layout.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is saved before navigating, so the next launch's splash goes straight
                // to the PIN screen.
                preferences.acceptPrivacyTerms();
                navigateToPin();
            }
        });
    }

}
