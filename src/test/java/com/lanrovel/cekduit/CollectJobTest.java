/*
 * Drives pull to refresh through MainActivity against a local bank server started from a text
 * fixture, and also calls BankCollector directly to check its failure paths. setUp writes the
 * fixture, starts the server and points BankCollector's URL system property at it, then opens the
 * database whose DAOs the tests read back. Collection runs off the main thread, so the helpers
 * poll in real time, sleeping 50 ms up to 300 times, while idling Robolectric's main looper so
 * callbacks and UI updates posted there run. PageServer overwrites the URL property with a server
 * that gives one set page for every request.
 */
package com.lanrovel.cekduit;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrovel.cekduit.collector.BankCollector;
import com.lanrovel.cekduit.collector.CollectorCallback;
import com.lanrovel.cekduit.collector.CollectorConfig;
import com.lanrovel.cekduit.data.dao.BankAccountDao;
import com.lanrovel.cekduit.data.dao.BankTransactionDao;
import com.lanrovel.cekduit.data.local.DatabaseManager;
import com.lanrovel.cekduit.domain.entity.BankAccount;
import com.lanrovel.cekduit.domain.entity.BankTransaction;
import com.lanrovel.cekduit.model.bank.BankTransactionData;
import com.lanrovel.cekduit.ui.screen.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import mandiri.MandiriServer;

import static com.lanrovel.cekduit.MainScreenJobsTest.idle;
import static com.lanrovel.cekduit.MainScreenJobsTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Pull to refresh on a Mandiri account collects from the stand-in internet-banking server
 * on this machine, and the rules that collection rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectJobTest {
    /**
     * Fixture in the server's line format: one user with its login and password, one account whose
     * 1500000.00 is the balance the tests read back, and four trx lines in two equal pairs, of
     * which the first test finds three stored.
     */
    private static final String USER = "user budi rahasia1 BUDI SANTOSO\naccount 1234567890 1500000.00 TABUNGAN IDR\n"
            + "trx 40 0.00 2500000.00 TRANSFER DARI|ANDI|GAJI\n"
            + "trx 0 0.00 2500000.00 TRANSFER DARI|ANDI|GAJI\n"
            + "trx 0 150000.00 0.00 TARIK TUNAI|ATM MANDIRI|JAKARTA\n"
            + "trx 0 150000.00 0.00 TARIK TUNAI|ATM MANDIRI|JAKARTA\n";

    /**
     * Gives each test a fresh folder for the fixture files startServer writes; it is removed after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reassigned by each startServer call, so tearDown stops whichever server was started last.
     */
    private MandiriServer server;
    private DatabaseManager database;
    private BankAccountDao accounts;
    private BankTransactionDao transactions;

    /**
     * The server starts first so the URL property is set before any activity or collector reads
     * it.
     */
    @Before
    public void setUp() throws IOException {
        startServer(USER);
        database = new DatabaseManager(RuntimeEnvironment.getApplication());
        accounts = new BankAccountDao(database);
        transactions = new BankTransactionDao(database);
    }

    @After
    public void tearDown() {
        server.stop();
        database.close();
    }

    @Test
    public void pullToRefreshStoresAndHighlightsThisMonthsTransactions() throws Exception {
        // A last collecting time of 0 lies far outside the five-minute wait, so the first pull
        // goes to the server.
        BankAccount account = new BankAccount(2, "Gaji", "budi", "rahasia1", "1234567890", 0, 0L);
        accounts.insert(account);
        MainActivity main = start();
        pullDown(main.findViewById(R.id.transRefreshLayout));
        // Returns once the stored last collecting time differs from its value before the pull,
        // which a successful run writes.
        waitForCollection(account.getId());

        BankAccount stored = accounts.findById(account.getId());
        assertEquals(1500000.0, stored.getBalance(), 0.001);
        // Rows come newest first, so index 0 is today's withdrawal, index 1 its equal twin and
        // index 2 the transfer credit.
        List<BankTransaction> rows = transactions.findPageByAccountId(account.getId(), 0, 10);
        // Two equal rows of one day stay two.
        assertEquals(3, rows.size());
        // Today's date as year-month-day, the same form the stored rows use, so the newest row
        // must carry it.
        String today = String.format("%1$tY-%1$tm-%1$td", Calendar.getInstance());
        assertEquals(today, rows.get(0).getDate());
        assertEquals("TARIK TUNAI|ATM MANDIRI|JAKARTA", rows.get(0).getDescription());
        assertEquals("DB", rows.get(0).getType());
        assertEquals(150000.0, rows.get(0).getAmount(), 0.001);
        assertEquals("TARIK TUNAI|ATM MANDIRI|JAKARTA", rows.get(1).getDescription());
        assertEquals("TRANSFER DARI|ANDI|GAJI", rows.get(2).getDescription());
        assertEquals("CR", rows.get(2).getType());
        assertEquals(2500000.0, rows.get(2).getAmount(), 0.001);
        // The home total is formatted with dots for thousands and a comma for decimals, here from
        // the single account's 1500000.0.
        assertEquals("Rp 1.500.000,00", MainScreenJobsTest.text(main, R.id.homeTotalBalance));
        RecyclerView list = main.findViewById(R.id.transRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows brought by this collection start in the highlight color; after ten seconds of
        // looper time the top row is back to the light color.
        assertEquals(highlight(), background(list.getChildAt(0)));
        assertEquals("TARIK TUNAI|ATM MANDIRI|JAKARTA", ((TextView) list.getChildAt(0).findViewById(R.id.transItemDesc)).getText().toString());
        idle(10000);
        assertEquals(light(), background(list.getChildAt(0)));

        // A pull right after a collection is refused on the device: the toast names the remaining
        // wait, 4 minutes here, and the request count stays unchanged.
        int requests = server.getRequestCount();
        pullDown(main.findViewById(R.id.transRefreshLayout));
        idle(0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("try again in 4 minutes"));
        assertEquals(requests, server.getRequestCount());

        // After the five minutes, only what is new since the last collection is flagged.
        server.stop();
        // The fixture gains one deposit line, and the restarted server gives the longer data.
        startServer(USER + "trx 0 0.00 50000.50 SETORAN|BUDI\n");
        // 301000 ms back is one second past the 300000 ms wait, so the next pull is allowed to
        // reach the server.
        stored.setLastTimeCollecting(System.currentTimeMillis() - 301000L);
        accounts.update(stored);
        main = start();
        pullDown(main.findViewById(R.id.transRefreshLayout));
        waitForCollection(account.getId());
        // Four rows, not seven: the three rows seen before get the same unique ids again and are
        // not inserted twice, so only the deposit is added.
        assertEquals(4, transactions.findPageByAccountId(account.getId(), 0, 10).size());
        list = main.findViewById(R.id.transRecyclerView);
        assertEquals("SETORAN|BUDI", ((TextView) list.getChildAt(0).findViewById(R.id.transItemDesc)).getText().toString());
        // The deposit is newest and highlighted, while the row below it, from the earlier
        // collection, stays light.
        assertEquals(highlight(), background(list.getChildAt(0)));
        assertEquals(light(), background(list.getChildAt(1)));
    }

    @Test
    public void underAMinuteLeftTheRefusalSaysOneMinute() {
        // Collected 270000 ms ago leaves 30000 ms of the 300000 ms wait; the toast still says 1
        // minute rather than 0, and the server gets no request.
        accounts.insert(new BankAccount(2, "Gaji", "budi", "rahasia1", "1234567890", 0, System.currentTimeMillis() - 270000L));
        MainActivity main = start();
        pullDown(main.findViewById(R.id.transRefreshLayout));
        idle(0);
        assertEquals("Please try again in 1 minute", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void wrongPasswordEndsInTheErrorPathWithNothingStored() throws Exception {
        // The wrong password makes the run fail at login after two requests.
        BankAccount account = new BankAccount(2, "Gaji", "budi", "salah", "1234567890", 0, 0L);
        accounts.insert(account);
        MainActivity main = start();
        pullDown(main.findViewById(R.id.transRefreshLayout));
        // Waits on the request count, since a failed run leaves the last collecting time at 0 and
        // waitForCollection would poll to its limit.
        waitForRequests(2);
        BankAccount stored = accounts.findById(account.getId());
        // A failure writes nothing: time, balance and transactions keep the values they were
        // inserted with.
        assertEquals(0L, (long) stored.getLastTimeCollecting());
        assertEquals(0.0, stored.getBalance(), 0.001);
        assertTrue(transactions.findPageByAccountId(account.getId(), 0, 10).isEmpty());
        // The account is no longer marked as collecting: the next pull goes to the bank at once.
        pullDown(main.findViewById(R.id.transRefreshLayout));
        // The second run also stops after two requests, four in all; had the account stayed marked
        // as collecting, the count would stay at two.
        waitForRequests(4);
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void aSecondLoginBeforeLogoutFailsAndAFailureAfterLoginStillLogsOut() throws Exception {
        // collect fills this list with one error message, or with the transaction list and then
        // the balance on success.
        final List<Object> result = new ArrayList<>();
        // An account number with no matching option fails before the statement is posted.
        collect("5555555555", result);
        assertTrue(result.get(0).toString(), result.get(0).toString().contains("account number value not found"));
        // Seven requests reach the server before this failure is reported.
        assertEquals(7, server.getRequestCount());

        // That failure logged out, so the user can log in again; here a collection stays logged in.
        String cookie = login();
        result.clear();
        collect("1234567890", result);
        assertTrue(result.get(0).toString(), result.get(0).toString().contains("Failed to login"));
        get("/retail/Logout.do?action=result", cookie);
        // After that session logs out, the same collection succeeds with three transactions and
        // the fixture's balance.
        result.clear();
        collect("1234567890", result);
        assertEquals(3, ((List<?>) result.get(0)).size());
        assertEquals(1500000.0, (Double) result.get(1), 0.001);
    }

    @Test
    public void bankPagesOfAnotherLayoutStillEndInAnAnswer() throws Exception {
        // A latch of count 0 lets every request through at once; each case below sets the single
        // page the server gives for any address.
        PageServer bank = new PageServer(new CountDownLatch(0));
        // Three empty tables come first, so the account table below is the fourth; the first case
        // shows fewer tables give no account id.
        String head = "<table></table><table></table><table></table>";
        // One row holding the account number and a link calling sendForm, and no balance row after
        // it.
        String accountTable = "<table><tr><td>1234567890</td><td>TABUNGAN</td><td>IDR</td>"
                + "<td><a onclick=\"sendForm('77',this)\">Detail</a></td></tr></table>";
        // A select whose option text starts with the account number, so the account is found in
        // the form.
        String form = "<select name=\"fromAccountID\"><option value=\"9\">1234567890 TABUNGAN</option></select>";
        final List<Object> result = new ArrayList<>();
        try {
            // An account list of fewer than four tables gives no account id.
            bank.page = "<table></table>";
            collect("1234567890", result);
            assertEquals("Mandiri : Account unique id does not available.", result.get(0));

            // An account table of one row has no balance row; the chain goes on to the form.
            result.clear();
            bank.page = head + accountTable;
            collect("1234567890", result);
            assertTrue(result.get(0).toString(), result.get(0).toString().contains("account number value not found"));

            // A statement page without the statement table, as when nothing was found.
            result.clear();
            bank.page = head + accountTable + form;
            collect("1234567890", result);
            // A missing statement table gives an empty success list, not an error.
            assertTrue(((List<?>) result.get(0)).isEmpty());

            // A statement row that is not a transaction fails the statement.
            result.clear();
            bank.page = head + accountTable + form + "<table><tr><th>Tanggal</th></tr><tr><td>Saldo Awal</td><td>1.000,00</td></tr></table>";
            collect("1234567890", result);
            assertEquals("Mandiri : Unable to read Account statement row.", result.get(0));
        } finally {
            // Runs even when an assertion fails, so the server's port is released.
            bank.stop();
        }
    }

    @Test
    public void aPageBuiltAgainDuringARunCollectsOnceThatRunHasEnded() throws Exception {
        // A gate of one holds every request until countDown, keeping the first run waiting on the
        // bank while the page is rebuilt.
        CountDownLatch gate = new CountDownLatch(1);
        PageServer bank = new PageServer(gate);
        // The login form comes back, so each run fails at login after two requests.
        bank.page = "<form><input type=\"text\" name=\"userID\"></form>";
        try {
            accounts.insert(new BankAccount(2, "Gaji", "budi", "rahasia1", "1234567890", 0, 0L));
            MainActivity main = start();
            pullDown(main.findViewById(R.id.transRefreshLayout));
            idle(0);
            // Privacy and back build the account page again while the run waits on the bank.
            android.support.design.widget.NavigationView nav = main.findViewById(R.id.navView);
            nav.getMenu().performIdentifierAction(R.id.navPrivacy, 0);
            idle(0);
            main.onBackPressed();
            idle(0);
            // Opening the gate lets the first run's two requests through, and it fails at login.
            gate.countDown();
            bank.waitForRequests(2);
            // A pull on the rebuilt page must start a new run once the first has ended; four
            // requests prove it reached the bank.
            pullDown(main.findViewById(R.id.transRefreshLayout));
            bank.waitForRequests(4);
            assertEquals(4, bank.requests.get());
        } finally {
            bank.stop();
        }
    }

    /**
     * Runs one collection for bank id 2 with the fixture's login, from the first of this month to
     * now, and polls up to 300 times 50 ms, about 15 s, for a callback while idling the main
     * looper. On timeout the list stays empty and the caller's get(0) fails.
     */
    private void collect(String accountNo, final List<Object> result) throws InterruptedException {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DAY_OF_MONTH, 1);
        BankCollector.collect(new CollectorConfig(null, null, 2, "budi", "rahasia1", from, Calendar.getInstance(), accountNo),
                new CollectorCallback() {
                    @Override
                    public void onError(RuntimeException e) {
                        result.add(e.getMessage());
                    }

                    @Override
                    public void onSuccess(List<BankTransactionData> data, Double balance) {
                        result.add(data);
                        result.add(balance);
                    }
                });
        for (int i = 0; i < 300 && result.isEmpty(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    /**
     * Logs the user in through its own session, as another device would, without logging out.
     */
    private String login() throws IOException {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        okhttp3.Response landing = client.newCall(new okhttp3.Request.Builder().url(server.getBaseUrl() + "/").build()).execute();
        // Keeps only the name=value part of the first Set-Cookie header, before its first
        // semicolon, so the login post and the later logout share one session.
        String cookie = landing.header("Set-Cookie").split(";")[0];
        landing.close();
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("action", "result").add("userID", "budi").add("password", "rahasia1").build();
        // Posts the login with that cookie and discards the response, leaving the session logged
        // in.
        client.newCall(new okhttp3.Request.Builder().url(server.getBaseUrl() + "/retail/Login.do").header("Cookie", cookie).post(form).build()).execute().close();
        return cookie;
    }

    private void get(String path, String cookie) throws IOException {
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.getBaseUrl() + path).header("Cookie", cookie).build()).execute().close();
    }

    /**
     * Port 0 lets the server take a free port; the collector finds it through the URL system
     * property, which PageServer may later overwrite.
     */
    private void startServer(String data) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server = MandiriServer.start(0, file);
        System.setProperty(BankCollector.MANDIRI_URL_PROPERTY, server.getBaseUrl());
    }

    private MainActivity start() {
        // setup runs the activity through its start-up callbacks; the idle then runs what they
        // posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }

    /**
     * Never ends early for a failed run, because only a written time ends the loop; the last idle
     * applies UI updates posted when collection ended.
     */
    private void waitForCollection(long accountId) throws InterruptedException {
        long before = accounts.findById(accountId).getLastTimeCollecting();
        for (int i = 0; i < 300 && accounts.findById(accountId).getLastTimeCollecting() == before; i++) {
            Thread.sleep(50);
            idle(0);
        }
        idle(0);
    }

    /**
     * Polls the request count without idling, then sleeps 200 ms so the client can finish with the
     * last response before the looper runs.
     */
    private void waitForRequests(int count) throws InterruptedException {
        for (int i = 0; i < 300 && server.getRequestCount() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle(0);
    }

    /**
     * A bank site on this machine that answers every address with one page, once its gate is open.
     */
    private static class PageServer implements HttpHandler {
        private final HttpServer http;
        private final CountDownLatch gate;
        /**
         * Incremented only after the response is sent and closed, so it counts answered requests.
         */
        private final AtomicInteger requests = new AtomicInteger();
        /**
         * Volatile because the test thread sets it while server threads read it.
         */
        private volatile String page;

        PageServer(CountDownLatch gate) throws IOException {
            this.gate = gate;
            // Port 0 asks for a free port on the loopback address; the property set below points
            // BankCollector here instead of the server from setUp.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this);
            http.start();
            System.setProperty(BankCollector.MANDIRI_URL_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                // Every request blocks here until the gate opens; an interrupt restores the flag
                // and still answers with the page.
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        }

        void waitForRequests(int count) throws InterruptedException {
            for (int i = 0; i < 300 && requests.get() < count; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
            idle(0);
        }

        void stop() {
            http.stop(0);
        }
    }

    /**
     * Row backgrounds must be ColorDrawables for this cast; the color is compared with the
     * resource colors below.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int highlight() {
        return RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorHighlight);
    }

    private static int light() {
        return RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorLight);
    }
}
