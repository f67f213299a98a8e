/*
 * Runs MainActivity under Robolectric against the app's real database and shared preferences to
 * check what the main screen shows and what its actions store or delete. Each test seeds accounts,
 * transactions or preferences before start builds the activity, since the screen reads them while
 * it is set up. Time moves only through idle, which runs the main-looper tasks due within the
 * given span of virtual time. pullDown, idle, laterLaunch and text are package-visible and shared
 * with CollectJobTest.
 */
package com.lanrovel.cekduit;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovel.cekduit.data.dao.BankAccountDao;
import com.lanrovel.cekduit.data.dao.BankTransactionDao;
import com.lanrovel.cekduit.data.local.DatabaseManager;
import com.lanrovel.cekduit.domain.entity.BankAccount;
import com.lanrovel.cekduit.domain.entity.BankTransaction;
import com.lanrovel.cekduit.ui.screen.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, the total balance, adding an account, the account page and deleting an account,
 * each run from MainActivity as the app reaches it after the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Opened fresh in setUp and closed in tearDown for each test.
     */
    private DatabaseManager database;
    private BankAccountDao accounts;
    private BankTransactionDao transactions;

    @Before
    public void setUp() {
        database = new DatabaseManager(RuntimeEnvironment.getApplication());
        accounts = new BankAccountDao(database);
        transactions = new BankTransactionDao(database);
    }

    @After
    public void tearDown() {
        database.close();
    }

    @Test
    public void drawerShowsVersionUserAndLegalPages() {
        // Written before start so the drawer header reads them while the activity is set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("cekduit_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_name", "Budi Santoso").putString("user_email", "budi@example.com").apply();
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The drawer button is the toolbar's first child.
        ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        // The drawer counts as open only after its slide has been run frame by frame.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("Version 1.0.22", text(main, R.id.navVersion));
        assertEquals("Budi Santoso", text(main, R.id.navUserName));
        assertEquals("budi@example.com", text(main, R.id.navUserEmail));

        android.support.design.widget.NavigationView nav = main.findViewById(R.id.navView);
        // Choosing a legal page closes the drawer and shows a web view loading a file bundled with
        // the app.
        nav.getMenu().performIdentifierAction(R.id.navPrivacy, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back leaves the legal page and returns to the home view with its total.
        main.onBackPressed();
        idle(0);
        assertNull(main.findViewById(R.id.webview));
        assertNotNull(main.findViewById(R.id.homeTotalBalance));

        nav.getMenu().performIdentifierAction(R.id.navTerms, 0);
        idle(1000);
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("By using Cek Duit you agree to the terms below", text(main, R.id.usageText));
        main.onBackPressed();
        idle(0);
        assertNotNull(main.findViewById(R.id.homeTotalBalance));
    }

    @Test
    public void homeShowsTotalBalanceOfAllAccounts() {
        // With no accounts the total is a dash; with two, 1500.0 plus 250.5 gives 1750.5, shown
        // with a comma for decimals.
        assertEquals("-", text(start(), R.id.homeTotalBalance));
        accounts.insert(new BankAccount(2, "Gaji", "budi", "pw", "111", 1500.0, 0L));
        accounts.insert(new BankAccount(1, "Tabungan", "budi", "pw", "222", 250.5, 0L));
        assertEquals("Rp 1.750,50", text(start(), R.id.homeTotalBalance));
    }

    @Test
    public void addAccountFromFloatingMenuStoresItAndShowsItsPage() {
        MainActivity main = start();
        // With no account stored, the form is for the first account and hides its ad wrapper.
        main.findViewById(R.id.fabAddMandiriAccount).performClick();
        idle(0);
        assertEquals("Enter your first bank account", text(main, R.id.bankRegTitle));
        assertEquals("Mandiri", text(main, R.id.bankRegSubtitle));
        assertEquals(View.GONE, main.findViewById(R.id.bankRegAdWrapper).getVisibility());
        type(main, R.id.bankRegAccountTitle, "Gaji");
        type(main, R.id.bankRegUserId, "budi");
        type(main, R.id.bankRegAccountNo, "1234567890");
        // Saving with the password still empty is refused with a toast and stores nothing.
        main.findViewById(R.id.bankRegSave).performClick();
        idle(0);
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts.count());

        type(main, R.id.bankRegPassword, "rahasia1");
        main.findViewById(R.id.bankRegSave).performClick();
        idle(0);
        // After a full save the form is gone and the new account's page title joins the bank name
        // and the account title.
        BankAccount stored = accounts.getAll().get(0);
        assertEquals(2, stored.getBankId());
        assertEquals("Gaji", stored.getTitle());
        assertEquals("budi", stored.getUserId());
        assertEquals("rahasia1", stored.getPassword());
        assertEquals("1234567890", stored.getAccountNo());
        assertNull(main.findViewById(R.id.bankRegTitle));
        assertEquals("Mandiri | Gaji", text(main, R.id.transBankTitle));
    }

    @Test
    public void withAccountsTheAdGateRunsBeforeTheFormAndCancelGoesBack() {
        // One stored account already exists, so adding another goes through the ad gate first.
        accounts.insert(new BankAccount(2, "Gaji", "budi", "pw", "111", 0, 0L));
        MainActivity main = start();
        // On the app's first use the gate allows at once, without an interstitial.
        main.findViewById(R.id.fabAddBniAccount).performClick();
        idle(0);
        assertEquals("BNI", text(main, R.id.bankRegSubtitle));
        main.findViewById(R.id.bankRegCancel).performClick();
        idle(0);
        assertNull(main.findViewById(R.id.bankRegTitle));
        assertEquals("Mandiri | Gaji", text(main, R.id.transBankTitle));

        // On the next activity start the form title no longer speaks of the first account and its
        // wrapper holds an AdView banner.
        main = start();
        main.findViewById(R.id.fabAddBcaAccount).performClick();
        idle(0);
        assertEquals("Enter your bank account", text(main, R.id.bankRegTitle));
        assertEquals("BCA", text(main, R.id.bankRegSubtitle));
        LinearLayout adWrapper = main.findViewById(R.id.bankRegAdWrapper);
        assertEquals(View.VISIBLE, adWrapper.getVisibility());
        assertTrue(adWrapper.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        main.findViewById(R.id.bankRegCancel).performClick();
        idle(0);
        assertNull(main.findViewById(R.id.bankRegTitle));
        // Cancel stores nothing, so the single seeded account remains.
        assertEquals(1, accounts.count());
    }

    @Test
    public void accountPageShowsNewestTransactionsTenAtATime() {
        BankAccount account = new BankAccount(2, "Gaji", "budi", "pw", "111", 1500.0, 0L);
        accounts.insert(account);
        // Twenty-five transactions, one per day, each with an amount equal to its day number.
        for (int day = 1; day <= 25; day++) {
            transactions.insert(new BankTransaction(account.getId(), "t" + day, String.format("2026-11-%02d", day), "TRX " + day, "CR", day, 0));
        }
        MainActivity main = start();
        assertEquals("Mandiri | Gaji", text(main, R.id.transBankTitle));
        // A lone account hides its balance row; the next test shows it with two accounts.
        assertEquals(View.GONE, main.findViewById(R.id.transBankBalanceWrapper).getVisibility());
        RecyclerView list = main.findViewById(R.id.transRecyclerView);
        // The first page holds the ten newest; scrolling to the last loaded position loads ten
        // more, then the last five: 10, 20, 25.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("2026-11-25", ((TextView) list.getChildAt(0).findViewById(R.id.transItemDate)).getText().toString());
        list.scrollToPosition(9);
        idle(0);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        idle(0);
        assertEquals(25, list.getAdapter().getItemCount());
        list.scrollToPosition(24);
        idle(0);
        // Position 24 holds the day-1 row, so the order stays newest first across pages.
        View last = list.getLayoutManager().findViewByPosition(24);
        assertEquals("2026-11-01", ((TextView) last.findViewById(R.id.transItemDate)).getText().toString());
    }

    @Test
    public void withTwoAccountsEachPageShowsItsBalanceRow() {
        accounts.insert(new BankAccount(2, "Gaji", "budi", "pw", "111", 1500.0, 0L));
        accounts.insert(new BankAccount(4, "Dapur", "sari", "pw", "222", 250.5, 0L));
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.bankTransactionsPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Both pages are laid out at once, so each balance row can be read; the set check does not
        // depend on page order.
        assertEquals(2, pager.getChildCount());
        java.util.Set<String> balances = new java.util.HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertEquals(View.VISIBLE, page.findViewById(R.id.transBankBalanceWrapper).getVisibility());
            balances.add(((TextView) page.findViewById(R.id.transBankBalance)).getText().toString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Rp 1.500,00", "Rp 250,50")), balances);
    }

    @Test
    public void deleteFromContextMenuRemovesTheAccountAndItsTransactions() {
        BankAccount gaji = new BankAccount(2, "Gaji", "budi", "pw", "111", 1500.0, 0L);
        BankAccount dapur = new BankAccount(1, "Dapur", "sari", "pw", "222", 250.5, 0L);
        accounts.insert(gaji);
        accounts.insert(dapur);
        transactions.insert(new BankTransaction(gaji.getId(), "g1", "2026-11-01", "A", "CR", 10, 0));
        transactions.insert(new BankTransaction(gaji.getId(), "g2", "2026-11-02", "B", "DB", 5, 0));
        transactions.insert(new BankTransaction(dapur.getId(), "d1", "2026-11-03", "C", "CR", 7, 0));
        MainActivity main = start();
        assertEquals("Mandiri | Gaji", text(main, R.id.transBankTitle));
        // A click on the page title opens the context menu fragment, whose second child is the
        // delete entry.
        main.findViewById(R.id.transBankTitle).performClick();
        idle(0);
        android.support.v4.app.Fragment menu = main.getSupportFragmentManager().findFragmentByTag("ContextMenuDialogFragment");
        assertNotNull(menu);
        ((android.view.ViewGroup) menu.getView()).getChildAt(1).performClick();
        idle(0);
        // Delete removes the account and its transactions, while the other account and its one
        // transaction stay; the pager, title and total then show only the remaining account.
        assertNull(accounts.findById(gaji.getId()));
        assertTrue(transactions.findPageByAccountId(gaji.getId(), 0, 10).isEmpty());
        assertNotNull(accounts.findById(dapur.getId()));
        assertEquals(1, transactions.findPageByAccountId(dapur.getId(), 0, 10).size());
        ViewPager pager = main.findViewById(R.id.bankTransactionsPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("BCA | Dapur", text(main, R.id.transBankTitle));
        assertEquals("Rp 250,50", text(main, R.id.homeTotalBalance));
    }

    @Test
    public void aDeleteWaitingOnTheAdRemovesTheTransactionsOfItsOwnAccount() {
        // Marks the app as past its first use, so the delete waits on the ad.
        laterLaunch();
        BankAccount gaji = new BankAccount(2, "Gaji", "budi", "pw", "111", 1500.0, 0L);
        BankAccount dapur = new BankAccount(1, "Dapur", "sari", "pw", "222", 250.5, 0L);
        accounts.insert(gaji);
        accounts.insert(dapur);
        transactions.insert(new BankTransaction(gaji.getId(), "g1", "2026-11-01", "A", "CR", 10, 0));
        transactions.insert(new BankTransaction(dapur.getId(), "d1", "2026-11-03", "C", "CR", 7, 0));
        // Offline at start, so no interstitial is loaded ahead and the delete waits on a retry.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = start();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.findViewById(R.id.transBankTitle).performClick();
        idle(0);
        android.support.v4.app.Fragment menu = main.getSupportFragmentManager().findFragmentByTag("ContextMenuDialogFragment");
        ((android.view.ViewGroup) menu.getView()).getChildAt(1).performClick();
        idle(0);
        // Before the retry, the user opens the menu of the other account.
        ViewPager pager = main.findViewById(R.id.bankTransactionsPager);
        // Opening the other account's menu before the retry must not move the waiting delete onto
        // that account.
        pager.getChildAt(1).findViewById(R.id.transBankTitle).performClick();
        // A second of looper time lets the retry run and the delete finish.
        idle(1000);
        assertNull(accounts.findById(gaji.getId()));
        assertTrue(transactions.findPageByAccountId(gaji.getId(), 0, 10).isEmpty());
        assertEquals(1, transactions.findPageByAccountId(dapur.getId(), 0, 10).size());
    }

    @Test
    public void legalPageSpinnersCloseWithTheirViews() {
        // Kept as a controller so the activity can be paused, stopped and destroyed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        android.support.design.widget.NavigationView nav = controller.get().findViewById(R.id.navView);
        nav.getMenu().performIdentifierAction(R.id.navPrivacy, 0);
        idle(0);
        // Each legal page shows a spinner dialog; opening terms dismisses the privacy spinner, and
        // destroying the activity dismisses the terms spinner.
        Dialog privacySpinner = ShadowDialog.getLatestDialog();
        assertTrue(privacySpinner.isShowing());
        nav.getMenu().performIdentifierAction(R.id.navTerms, 0);
        idle(0);
        Dialog termsSpinner = ShadowDialog.getLatestDialog();
        assertFalse(privacySpinner.isShowing());
        assertTrue(termsSpinner.isShowing());
        controller.pause().stop().destroy();
        assertFalse(termsSpinner.isShowing());
    }

    @Test
    public void laterLaunchRunsTheInterstitialOnAMainLayoutTap() {
        laterLaunch();
        MainActivity main = start();
        // With first use off, a tap on the main layout runs the interstitial; after five seconds
        // of looper time the activity must still be open.
        main.findViewById(R.id.mainLayout).performClick();
        idle(5000);
        assertFalse(main.isFinishing());
    }

    @Test
    public void briPullToRefreshGoesThroughTheRewardedAd() {
        accounts.insert(new BankAccount(4, "Dapur", "sari", "pw", "222", 0, 0L));
        MainActivity main = start();
        // Clearing the log first leaves only messages from this pull; a bank id 4 account ends in
        // an unsupported-bank message under the app's log tag.
        ShadowLog.clear();
        pullDown(main.findViewById(R.id.transRefreshLayout));
        idle(1000);
        assertTrue(ShadowLog.getLogsForTag("CekDuit").toString().contains("Bank 4 is not supported"));
    }

    /**
     * Sets first_use to false in the app's preferences file so the next start behaves as a later
     * launch; call it before start.
     */
    static void laterLaunch() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cekduit_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).apply();
    }

    /**
     * A finger pulling the view down from near its top.
     */
    static void pullDown(View view) {
        // Down at y 5 and half width, then twelve moves 25 px apart up to y 300, each timed y ms
        // after the down, and up at 320 ms.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 300; y += 25) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 320, MotionEvent.ACTION_UP, x, 300, 0));
    }

    /**
     * Sets the text directly, without key events; the view must be an EditText.
     */
    private static void type(MainActivity main, int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    /**
     * setup runs the activity through its start-up callbacks; the idle then runs what they posted.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }

    /**
     * Robolectric draws no frames, so the drawer's slide is run here frame by frame.
     */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms, about 960 ms, each followed by computeScroll so the drawer's
        // scroller moves on.
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    /**
     * Runs the main-looper tasks due within millis of virtual time; 0 runs only those due now.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The view must be a TextView; its text is returned as a plain String.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
