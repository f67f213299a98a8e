/*
 * Shared base for screens with a navigation drawer and toolbar that also gates actions behind ads.
 * Subclasses use three registrars. backPressRegistrar swaps in a custom back action.
 * interstitialRegistrar resolves a CheckResultCallback after an interstitial is shown or given up
 * on. rewardRegistrar reports a rewarded video's outcome through a ResultCallback. Each registrar
 * keeps only the latest callback in a field, and the ad listeners read that field when the SDK
 * reports failures, opens, rewards and closes. onCreate must run before any registrar is used,
 * because it creates the preferences and ad objects they read.
 */
package com.lanrovel.cekduit.ui.screen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.data.local.DatabaseManager;
import com.lanrovel.cekduit.data.preferences.AppPreferences;
import com.lanrovel.cekduit.ui.screen.transaction.CheckResultCallback;
import com.lanrovel.cekduit.ui.screen.transaction.DoneCallback;
import com.lanrovel.cekduit.ui.screen.transaction.HomeContract;
import com.lanrovel.cekduit.ui.screen.transaction.ListenerRegistrar;
import com.lanrovel.cekduit.ui.screen.transaction.ResultCallback;
import com.lanrovel.cekduit.ui.screen.transaction.ActionRegistrar;
import com.lanrovel.cekduit.ui.screen.transaction.ResultRegistrar;

public abstract class DrawerBaseActivity extends BaseActivity implements RewardedVideoAdListener {
    protected AppPreferences userSession;
    protected DatabaseManager database;
    // Interstitial Ad
    protected InterstitialAd interstitialAd;
    // Video Ad
    protected RewardedVideoAd rewardedAd;
    /**
     * An empty anonymous HomeContract that MainActivity hands to the home fragment.
     */
    protected HomeContract defaultScreenListener = new HomeContract() {

    };
    /**
     * Stores the callback that onBackPressed runs instead of the default back action. A later
     * register replaces the earlier one.
     */
    protected ListenerRegistrar backPressRegistrar = new ListenerRegistrar() {
        @Override
        public void register(DoneCallback callback) {
            backPressListener = callback;
        }
    };
    /**
     * On first use the action is allowed at once without any ad. Otherwise the callback is kept
     * for the interstitial listener and a show attempt starts.
     */
    ActionRegistrar interstitialRegistrar = new ActionRegistrar() {
        @Override
        public void register(CheckResultCallback callback) {
            if (userSession.isFirstUse()) {
                // Return allowed
                if (callback != null) {
                    callback.onAllowed();
                }
            } else {
                interstitialCallback = callback;
                showInterstitialAd();
            }
        }
    };
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    /**
     * Keeps the callback for the rewarded listener methods and tries to show the video, retrying
     * as showRewardedAd does.
     */
    ResultRegistrar rewardRegistrar = new ResultRegistrar() {
        @Override
        public void register(ResultCallback callback) {
            rewardCallback = callback;
            showRewardedAd();
        }
    };
    /**
     * Counts one-second retry ticks. Reset to 0 whenever an ad is shown or the caller is told it
     * was denied or rejected.
     */
    private int interstitialRetryCount = 0;
    private int rewardRetryCount = 0;
    private ResultCallback rewardCallback;
    private DoneCallback backPressListener;

    /**
     * Cleared after every close and whenever the user leaves the app from the ad.
     */
    private Boolean interstitialOpened = false;

    private CheckResultCallback interstitialCallback;

    /**
     * The content view must already be set, since every view here is looked up by id. The name and
     * email come from the stored session, and the version line sits in the drawer body rather than
     * in header 0.
     */
    private void initDrawerAndHeader() {
        drawerLayout = findViewById(R.id.drawerLayout);
        // Navigation view
        navigationView = findViewById(R.id.navView);
        TextView versionText = navigationView.findViewById(R.id.navVersion);
        versionText.setText(String.format("%s %s", getString(R.string.version), "1.0.22"));
        View headerView = navigationView.getHeaderView(0);
        // Grab username and email
        TextView textName = headerView.findViewById(R.id.navUserName);
        textName.setText(userSession.getUserName());
        TextView textEmail = headerView.findViewById(R.id.navUserEmail);
        textEmail.setText(userSession.getUserEmail());
    }

    private void loadRewardedAd() {
        rewardedAd.loadAd("REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    /**
     * Shows the ad if it is ready. Otherwise it requests a load and checks again after 1000 ms.
     * Once the count exceeds 3 and a callback is set, the caller gets onDenied.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialRetryCount = 0;
            interstitialAd.show();
        } else if (interstitialRetryCount > 3 && interstitialCallback != null) {
            interstitialRetryCount = 0;
            interstitialCallback.onDenied();
        } else {
            loadInterstitialAd();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The count rises before the nested call, so a reset there stays at 0. While
                    // offline, no further check is scheduled, but the count still rises. If no ad
                    // ever loads, checks run at about 0, 1, 2, 3 and 4 s, and the one at 4 s
                    // reports denied.
                    interstitialRetryCount++;
                    if (isOnline()) {
                        showInterstitialAd();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Same retry scheme as showInterstitialAd, with its own counter: a check about every second,
     * and once the count passes 3 the callback gets onReject instead of a video. If rewardCallback
     * is null the give-up branch is skipped, and checks keep coming while online.
     */
    private void showRewardedAd() {
        if (rewardedAd.isLoaded()) {
            rewardRetryCount = 0;
            rewardedAd.show();
        } else if (rewardRetryCount > 3 && rewardCallback != null) {
            rewardRetryCount = 0;
            rewardCallback.onReject();
        } else {
            loadRewardedAd();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardRetryCount++;
                    if (isOnline()) {
                        showRewardedAd();
                    }
                }
            }, 1000);
        }
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns false when the connectivity service or an active network is missing. A network that
     * is still connecting counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return connected;
    }

    /**
     * Only opens the drawer; if it is already open, nothing happens.
     */
    private void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * The viewer earned the reward, so the caller is told to accept.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (rewardCallback != null) {
            rewardCallback.onAccept();
        }
    }

    /**
     * Load failures go straight to the caller as onFailure, apart from the retry loop's own
     * onReject.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (rewardCallback != null) {
            rewardCallback.onFailure();
        }
    }

    /**
     * Reports onReject on every close, so a callback that already got onAccept from onRewarded may
     * get onReject as well. A new video is then loaded for the next request.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (rewardCallback != null) {
            rewardCallback.onReject();
        }
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public void setupToolbar() {
        initDrawerAndHeader();

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Populate the app bar.
        setSupportActionBar(toolbar);
        // Display Up caret on app bar.
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed. The up
        // indicator becomes the ic_splash drawable, and tapping it opens the drawer through
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_splash);
        // Remove the standard title.
        actionBar.setTitle("");
    }

    /**
     * While a listener is registered, the default back action, which would finish the activity, is
     * skipped entirely.
     */
    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.onDone();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Preferences and the database are created before the ads, so the first-use check and subclass
     * code can use them. The interstitial is built only when this is not the first use; on first
     * use the flag is just marked done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = new AppPreferences(this);
        database = new DatabaseManager(getApplicationContext());
        MobileAds.initialize(this, "ADMOB_APP_ID");
        // Initialize a Google Mobile Ads SDK Ad Vod.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        // Ads are preloaded only when a network is present. Otherwise the show methods load them
        // on demand.
        if (isOnline()) {
            loadRewardedAd();
        }

        if (userSession.isFirstUse()) {
            userSession.markFirstUseDone();
        } else {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
            if (isOnline()) {
                loadInterstitialAd();
            }

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The waiting caller hears about a load failure as onError.
                    if (interstitialCallback != null) {
                        interstitialCallback.onError();
                    }
                }

                @Override
                public void onAdOpened() {
                    // Set here and read in onAdClosed(), which reports allowed only if this ran first.
                    interstitialOpened = true;
                }

                @Override
                public void onAdClosed() {
                    // The caller is allowed only after a real open. Resetting the flag and
                    // reloading prepares the next show.
                    if (interstitialCallback != null && interstitialOpened) {
                        interstitialCallback.onAllowed();
                    }
                    interstitialOpened = false;
                    loadInterstitialAd();
                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the app from an ad counts as an error for the waiting caller and is
                    // logged to analytics.
                    if (interstitialCallback != null) {
                        interstitialCallback.onError();
                    }
                    interstitialOpened = false;
                    analytics.logAppLeave();
                }
            });
        }
    }

    /**
     * Closes the database and frees the rewarded ad before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        database.close();
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    /**
     * The toolbar's home button opens the drawer; every other item gets the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        toggleDrawer();
        return true;
    }

    /**
     * The rewarded ad follows the activity's pause and resume.
     */
    @Override
    public void onPause() {
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedAd.resume(this);
        super.onResume();
    }
}
