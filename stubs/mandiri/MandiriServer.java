// Stand-in for the Mandiri retail internet-banking web site, used by runs and tests of the app
// (MandiriBankScraper). It is not the bank's code: it serves pages generated from a small data
// file (see mandiri-data.txt) and from in-memory session state, laid out the way the scraper reads
// them. JDK only; Java 8 language level; no lambdas.
//
// Run: java stubs/mandiri/MandiriServer.java PORT DATAFILE
package mandiri;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Mandiri retail internet-banking site: an HTTP server on 127.0.0.1 that logs
 * users in from a data file and serves account list, account detail, transaction history form
 * and statement pages built from that data and the session state.
 */
public final class MandiriServer {

    private static final String COOKIE_NAME = "JSESSIONID";
    private static final String LOGIN_FIELD = "<input type=\"text\" name=\"userID\">";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Bank bank;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** userId to the id of the session it is logged in with. */
    private final Map<String, String> activeLogins = new HashMap<String, String>();
    private final AtomicInteger requestCount = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    private MandiriServer(HttpServer server, ExecutorService executor, Bank bank) {
        this.server = server;
        this.executor = executor;
        this.bank = bank;
    }

    /**
     * Loads the data file and starts serving on 127.0.0.1.
     *
     * @param port TCP port, or 0 for any free port
     * @param dataFile data file with users, accounts and transactions
     * @return the running server
     * @throws IOException if the data file cannot be read or parsed, or the port cannot be bound
     */
    public static MandiriServer start(int port, File dataFile) throws IOException {
        Bank bank = Bank.load(dataFile);
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final AtomicInteger threadNumber = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mandiri-stub-" + threadNumber.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        final MandiriServer result = new MandiriServer(httpServer, executor, bank);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                result.serve(exchange);
            }
        });
        httpServer.setExecutor(executor);
        httpServer.start();
        return result;
    }

    /** @return the port the server listens on */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** @return the base URL, e.g. {@code http://127.0.0.1:18080} */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** @return how many HTTP requests have been answered since start */
    public int getRequestCount() {
        return requestCount.get();
    }

    /** Stops serving and releases the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the server until the process is killed.
     *
     * @param args PORT DATAFILE
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: java stubs/mandiri/MandiriServer.java PORT DATAFILE");
            System.exit(2);
            return;
        }
        MandiriServer s;
        try {
            s = start(Integer.parseInt(args[0]), new File(args[1]));
        } catch (NumberFormatException e) {
            System.err.println("bad port: " + args[0]);
            System.exit(2);
            return;
        } catch (IOException e) {
            System.err.println("cannot start: " + e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("Mandiri stand-in listening on " + s.getBaseUrl() + " (data: " + args[1] + ")");
        System.out.flush();
        try {
            new CountDownLatch(1).await();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ---------------------------------------------------------------- request handling

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                reply = dispatch(exchange);
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain; charset=UTF-8", "Internal error: " + e);
            }
            send(exchange, reply);
        } finally {
            requestCount.incrementAndGet();
            exchange.close();
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(method)) {
            parseForm(readBody(exchange.getRequestBody()), params);
        }

        Reply reply = new Reply();
        Session session;
        synchronized (this) {
            session = findSession(exchange.getRequestHeaders());
            if (session == null) {
                session = newSession();
                reply.setCookie = session.id;
            }
        }

        if ("/retail/Login.do".equals(path)) {
            login(session, reply.setCookie != null, params, reply);
            return reply;
        }

        User user;
        synchronized (this) {
            user = session.userId == null ? null : bank.users.get(session.userId);
        }
        boolean known = "/retail/common/menu.jsp".equals(path)
                || "/retail/AccountList.do".equals(path)
                || "/retail/AccountDetail.do".equals(path)
                || "/retail/TrxHistoryInq.do".equals(path)
                || "/retail/Logout.do".equals(path);
        if (!known) {
            reply.html = loginPage(null);
            return reply;
        }
        if (user == null) {
            reply.html = loginPage("Sesi Anda telah berakhir atau Anda belum login. Silakan login kembali.");
            return reply;
        }

        if ("/retail/common/menu.jsp".equals(path)) {
            reply.html = menuPage(user);
        } else if ("/retail/AccountList.do".equals(path)) {
            reply.html = accountListPage(user);
        } else if ("/retail/AccountDetail.do".equals(path)) {
            reply.html = accountDetailPage(user, params.get("ACCOUNTID"));
        } else if ("/retail/TrxHistoryInq.do".equals(path)) {
            if ("result".equals(params.get("action"))) {
                reply.html = statementPage(user, params);
            } else {
                reply.html = historyFormPage(user);
            }
        } else {
            synchronized (this) {
                if (session.id.equals(activeLogins.get(session.userId))) {
                    activeLogins.remove(session.userId);
                }
                session.userId = null;
            }
            reply.html = logoutPage(user);
        }
        return reply;
    }

    private void login(Session session, boolean freshSession, Map<String, String> params, Reply reply) {
        if (!"result".equals(params.get("action"))) {
            reply.html = loginPage(null);
            return;
        }
        if (freshSession) {
            // No session from the landing page: the form has to be fetched first.
            reply.html = loginPage("Sesi Anda telah berakhir. Silakan login kembali.");
            return;
        }
        String userId = params.get("userID");
        String password = params.get("password");
        User user = userId == null ? null : bank.users.get(userId);
        if (user == null || password == null || !user.password.equals(password)) {
            reply.html = loginPage("User ID atau PIN yang Anda masukkan salah.");
            return;
        }
        synchronized (this) {
            if (session.userId != null || activeLogins.containsKey(user.id)) {
                reply.html = loginPage("User ID Anda sedang aktif pada sesi lain. "
                        + "Silakan logout terlebih dahulu atau tunggu beberapa saat.");
                return;
            }
            session.userId = user.id;
            activeLogins.put(user.id, session.id);
        }
        reply.html = welcomePage(user);
    }

    private Session findSession(Headers headers) {
        List<String> cookies = headers.get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && COOKIE_NAME.equals(part.substring(0, eq).trim())) {
                    Session s = sessions.get(part.substring(eq + 1).trim());
                    if (s != null) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    private Session newSession() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        Session s = new Session(id.toString());
        sessions.put(s.id, s);
        return s;
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.html.getBytes(StandardCharsets.UTF_8);
        Headers h = exchange.getResponseHeaders();
        h.set("Content-Type", reply.contentType);
        h.set("Cache-Control", "no-cache, no-store");
        if (reply.setCookie != null) {
            h.add("Set-Cookie", COOKIE_NAME + "=" + reply.setCookie + "; Path=/; HttpOnly");
        }
        exchange.sendResponseHeaders(reply.status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.flush();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                // Malformed escape: keep the raw text.
                into.put(name, value);
            }
        }
    }

    // ---------------------------------------------------------------- pages
    // Every page starts with three layout tables (banner, navigation, title), so the page content
    // is always the fourth table (index 3) and the statement the fifth (index 4).

    private static void open(StringBuilder sb, String title, User user) {
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
        sb.append("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
        sb.append("<title>Mandiri Internet - ").append(esc(title)).append("</title>\n");
        sb.append("<script type=\"text/javascript\">\n");
        sb.append("function sendForm(id, el) { document.forms['detailForm'].ACCOUNTID.value = id;"
                + " document.forms['detailForm'].submit(); }\n");
        sb.append("</script>\n");
        sb.append("<style type=\"text/css\">td { font-family: Arial; font-size: 11px; }</style>\n");
        sb.append("</head>\n<body>\n");
        // Table 0: banner.
        sb.append("<table width=\"100%\" class=\"banner\">\n<tr>\n<td><img src=\"/retail/images/logo.gif\" alt=\"mandiri\"></td>\n");
        sb.append("<td align=\"right\">Mandiri Internet</td>\n</tr>\n</table>\n");
        // Table 1: navigation.
        sb.append("<table width=\"100%\" class=\"nav\">\n<tr>\n");
        if (user != null) {
            sb.append("<td>Selamat datang, ").append(esc(user.name)).append("</td>\n");
            sb.append("<td><a href=\"/retail/common/menu.jsp\">Menu</a></td>\n");
            sb.append("<td><a href=\"/retail/Logout.do?action=result\">Logout</a></td>\n");
        } else {
            sb.append("<td>Mandiri Internet - Layanan Perbankan Online</td>\n");
        }
        sb.append("</tr>\n</table>\n");
        // Table 2: page title.
        sb.append("<table width=\"100%\" class=\"title\">\n<tr>\n<td><b>").append(esc(title))
                .append("</b></td>\n</tr>\n</table>\n");
    }

    private static String close(StringBuilder sb) {
        sb.append("</body>\n</html>\n");
        return sb.toString();
    }

    private static String loginPage(String message) {
        StringBuilder sb = new StringBuilder();
        open(sb, "Login", null);
        sb.append("<form name=\"LoginForm\" method=\"post\" action=\"/retail/Login.do\">\n");
        sb.append("<input type=\"hidden\" name=\"action\" value=\"result\">\n");
        sb.append("<table class=\"login\">\n");
        if (message != null) {
            sb.append("<tr>\n<td colspan=\"2\"><font color=\"red\">").append(esc(message)).append("</font></td>\n</tr>\n");
        }
        sb.append("<tr>\n<td>User ID</td>\n<td>").append(LOGIN_FIELD).append("</td>\n</tr>\n");
        sb.append("<tr>\n<td>PIN</td>\n<td><input type=\"password\" name=\"password\"></td>\n</tr>\n");
        sb.append("<tr>\n<td colspan=\"2\"><input type=\"image\" name=\"image\" src=\"/retail/images/login.gif\" alt=\"Login\"></td>\n</tr>\n");
        sb.append("</table>\n</form>\n");
        return close(sb);
    }

    private static String welcomePage(User user) {
        StringBuilder sb = new StringBuilder();
        open(sb, "Selamat Datang", user);
        sb.append("<table class=\"content\">\n<tr>\n<td>Selamat datang di Mandiri Internet, ")
                .append(esc(user.name)).append(".</td>\n</tr>\n");
        sb.append("<tr>\n<td><a href=\"/retail/common/menu.jsp\">Lanjut ke menu</a></td>\n</tr>\n</table>\n");
        return close(sb);
    }

    private static String menuPage(User user) {
        StringBuilder sb = new StringBuilder();
        open(sb, "Menu", user);
        sb.append("<table class=\"menu\">\n");
        sb.append("<tr>\n<td><a href=\"/retail/AccountList.do?action=acclist\">Informasi Rekening</a></td>\n</tr>\n");
        sb.append("<tr>\n<td><a href=\"/retail/TrxHistoryInq.do?action=form\">Mutasi Rekening</a></td>\n</tr>\n");
        sb.append("<tr>\n<td><a href=\"/retail/Logout.do?action=result\">Logout</a></td>\n</tr>\n");
        sb.append("</table>\n");
        return close(sb);
    }

    private static String accountListPage(User user) {
        StringBuilder sb = new StringBuilder();
        open(sb, "Informasi Rekening", user);
        sb.append("<form name=\"detailForm\" method=\"get\" action=\"/retail/AccountDetail.do\">\n");
        sb.append("<input type=\"hidden\" name=\"action\" value=\"result\">\n");
        sb.append("<input type=\"hidden\" name=\"ACCOUNTID\" value=\"\">\n</form>\n");
        sb.append("<table class=\"content\" border=\"1\">\n");
        sb.append("<tr>\n<th>Nomor Rekening</th>\n<th>Jenis Rekening</th>\n<th>Mata Uang</th>\n<th>Detail</th>\n</tr>\n");
        for (Account a : user.accounts) {
            sb.append("<tr>\n<td>").append(esc(a.number)).append("</td>\n");
            sb.append("<td>").append(esc(a.type)).append("</td>\n");
            sb.append("<td>").append(esc(a.currency)).append("</td>\n");
            sb.append("<td><a href=\"javascript:sendForm('").append(a.id).append("',this)\">detail</a></td>\n</tr>\n");
        }
        sb.append("</table>\n");
        return close(sb);
    }

    private static String accountDetailPage(User user, String accountId) {
        Account a = user.account(accountId);
        if (a == null) {
            return errorPage(user, "Informasi Rekening", "Rekening tidak ditemukan.");
        }
        StringBuilder sb = new StringBuilder();
        open(sb, "Detail Rekening", user);
        sb.append("<table class=\"content\">\n");
        row(sb, "Nomor Rekening", a.number);
        row(sb, "Nama Pemilik", user.name);
        row(sb, "Jenis Rekening", a.type);
        row(sb, "Mata Uang", a.currency);
        row(sb, "Saldo Efektif", money(a));
        sb.append("</table>\n");
        sb.append("<table class=\"back\">\n<tr>\n<td><a href=\"/retail/AccountList.do?action=acclist\">Kembali</a></td>\n</tr>\n</table>\n");
        return close(sb);
    }

    private static String historyFormPage(User user) {
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder();
        open(sb, "Mutasi Rekening", user);
        sb.append("<form name=\"TrxHistoryForm\" method=\"post\" action=\"/retail/TrxHistoryInq.do\">\n");
        sb.append("<input type=\"hidden\" name=\"action\" value=\"result\">\n");
        sb.append("<table class=\"content\">\n");
        sb.append("<tr>\n<td>Rekening</td>\n<td><select name=\"fromAccountID\">\n");
        sb.append("<option value=\"\">-- pilih --</option>\n");
        for (Account a : user.accounts) {
            sb.append("<option value=\"").append(a.id).append("\">").append(esc(a.number)).append(" - ")
                    .append(esc(a.type)).append("</option>\n");
        }
        sb.append("</select></td>\n</tr>\n");
        sb.append("<tr>\n<td>Periode</td>\n<td><input type=\"radio\" name=\"searchType\" value=\"R\" checked> Dari ");
        dateSelects(sb, "from", today);
        sb.append(" s/d ");
        dateSelects(sb, "to", today);
        sb.append("</td>\n</tr>\n");
        sb.append("<tr>\n<td>Urutkan</td>\n<td><select name=\"sortType\"><option value=\"Date\" selected>Tanggal</option></select>\n");
        sb.append("<select name=\"orderBy\"><option value=\"ASC\" selected>Naik</option><option value=\"DESC\">Turun</option></select></td>\n</tr>\n");
        sb.append("<tr>\n<td colspan=\"2\"><input type=\"submit\" value=\"Tampilkan\"></td>\n</tr>\n");
        sb.append("</table>\n</form>\n");
        return close(sb);
    }

    private static void dateSelects(StringBuilder sb, String prefix, LocalDate selected) {
        sb.append("<select name=\"").append(prefix).append("Day\">");
        for (int d = 1; d <= 31; d++) {
            option(sb, d, selected.getDayOfMonth());
        }
        sb.append("</select><select name=\"").append(prefix).append("Month\">");
        for (int m = 1; m <= 12; m++) {
            option(sb, m, selected.getMonthValue());
        }
        sb.append("</select><select name=\"").append(prefix).append("Year\">");
        for (int y = selected.getYear() - 1; y <= selected.getYear(); y++) {
            option(sb, y, selected.getYear());
        }
        sb.append("</select>");
    }

    private static void option(StringBuilder sb, int value, int selected) {
        sb.append("<option value=\"").append(value).append('"').append(value == selected ? " selected" : "")
                .append('>').append(value).append("</option>");
    }

    private static String statementPage(User user, Map<String, String> params) {
        Account a = user.account(params.get("fromAccountID"));
        if (a == null) {
            return errorPage(user, "Mutasi Rekening", "Silakan pilih rekening yang valid.");
        }
        LocalDate from = date(params, "from");
        LocalDate to = date(params, "to");
        LocalDate today = LocalDate.now();
        List<Trx> rows = new ArrayList<Trx>();
        for (Trx t : a.transactions) {
            LocalDate d = today.minusDays(t.daysBefore);
            if (!d.isBefore(from) && !d.isAfter(to)) {
                rows.add(t);
            }
        }
        // Oldest first; a stable sort keeps file order for transactions on the same day.
        Collections.sort(rows, new Comparator<Trx>() {
            @Override
            public int compare(Trx x, Trx y) {
                return Integer.compare(y.daysBefore, x.daysBefore);
            }
        });

        StringBuilder sb = new StringBuilder();
        open(sb, "Mutasi Rekening", user);
        // Table 3: inquiry criteria.
        sb.append("<table class=\"criteria\">\n");
        row(sb, "Nomor Rekening", a.number + " - " + a.type);
        row(sb, "Periode", ddmmyyyy(from) + " - " + ddmmyyyy(to));
        row(sb, "Mata Uang", a.currency);
        sb.append("</table>\n");
        // Table 4: the statement.
        sb.append("<table class=\"statement\" border=\"1\">\n");
        sb.append("<tr>\n<th>Tanggal</th>\n<th>Keterangan</th>\n<th>Debet</th>\n<th>Kredit</th>\n</tr>\n");
        if (rows.isEmpty()) {
            sb.append("<tr>\n<td colspan=\"4\">Tidak ada transaksi pada periode ini.</td>\n</tr>\n");
        }
        for (Trx t : rows) {
            sb.append("<tr>\n<td>").append(ddmmyyyy(today.minusDays(t.daysBefore))).append("</td>\n");
            // Each remark line is followed by <br> and a newline; the scraper drops the trailing
            // separator and the whitespace jsoup leaves after each <br>.
            sb.append("<td>\n");
            for (String line : t.remark) {
                sb.append(esc(line)).append("<br>\n");
            }
            sb.append("</td>\n");
            sb.append("<td align=\"right\">").append(amount(t.debit)).append("</td>\n");
            sb.append("<td align=\"right\">").append(amount(t.credit)).append("</td>\n</tr>\n");
        }
        sb.append("</table>\n");
        return close(sb);
    }

    private static String logoutPage(User user) {
        StringBuilder sb = new StringBuilder();
        open(sb, "Logout", null);
        sb.append("<table class=\"content\">\n<tr>\n<td>Terima kasih, ").append(esc(user.name))
                .append(". Anda telah keluar dari Mandiri Internet.</td>\n</tr>\n");
        sb.append("<tr>\n<td><a href=\"/\">Login kembali</a></td>\n</tr>\n</table>\n");
        return close(sb);
    }

    private static String errorPage(User user, String title, String message) {
        StringBuilder sb = new StringBuilder();
        open(sb, title, user);
        sb.append("<table class=\"error\">\n<tr>\n<td><font color=\"red\">").append(esc(message))
                .append("</font></td>\n</tr>\n</table>\n");
        return close(sb);
    }

    private static void row(StringBuilder sb, String label, String value) {
        sb.append("<tr>\n<td>").append(esc(label)).append("</td>\n<td>:</td>\n<td>").append(esc(value))
                .append("</td>\n</tr>\n");
    }

    private static LocalDate date(Map<String, String> params, String prefix) {
        return LocalDate.of(Integer.parseInt(params.get(prefix + "Year")), Integer.parseInt(params.get(prefix + "Month")),
                Integer.parseInt(params.get(prefix + "Day")));
    }

    private static String ddmmyyyy(LocalDate d) {
        return String.format(Locale.ROOT, "%02d/%02d/%04d", d.getDayOfMonth(), d.getMonthValue(), d.getYear());
    }

    /** Bank number format: dots group thousands, comma before the two decimals, e.g. 1.234,00. */
    private static String amount(BigDecimal v) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        DecimalFormat format = new DecimalFormat("#,##0.00", symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(v);
    }

    private static String money(Account a) {
        String prefix = "IDR".equals(a.currency) ? "Rp." : a.currency;
        return prefix + " " + amount(a.balance);
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- state and data

    private static final class Reply {
        int status = 200;
        String contentType = "text/html; charset=UTF-8";
        String html = "";
        String setCookie;

        Reply() {
        }

        Reply(int status, String contentType, String html) {
            this.status = status;
            this.contentType = contentType;
            this.html = html;
        }
    }

    private static final class Session {
        final String id;
        String userId;

        Session(String id) {
            this.id = id;
        }
    }

    private static final class User {
        final String id;
        final String password;
        final String name;
        final List<Account> accounts = new ArrayList<Account>();

        User(String id, String password, String name) {
            this.id = id;
            this.password = password;
            this.name = name;
        }

        Account account(String accountId) {
            if (accountId == null) {
                return null;
            }
            for (Account a : accounts) {
                if (a.id.equals(accountId.trim())) {
                    return a;
                }
            }
            return null;
        }
    }

    private static final class Account {
        final String id;
        final String number;
        final BigDecimal balance;
        final String type;
        final String currency;
        final List<Trx> transactions = new ArrayList<Trx>();

        Account(String id, String number, BigDecimal balance, String type, String currency) {
            this.id = id;
            this.number = number;
            this.balance = balance;
            this.type = type;
            this.currency = currency;
        }
    }

    private static final class Trx {
        final int daysBefore;
        final BigDecimal debit;
        final BigDecimal credit;
        final List<String> remark;

        Trx(int daysBefore, BigDecimal debit, BigDecimal credit, List<String> remark) {
            this.daysBefore = daysBefore;
            this.debit = debit;
            this.credit = credit;
            this.remark = remark;
        }
    }

    /** Users, accounts and transactions read from the data file; not changed afterwards. */
    private static final class Bank {
        final Map<String, User> users = new LinkedHashMap<String, User>();

        static Bank load(File file) throws IOException {
            Bank bank = new Bank();
            Map<String, Account> byNumber = new HashMap<String, Account>();
            User user = null;
            Account account = null;
            int lineNo = 0;
            InputStream in = new FileInputStream(file);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    lineNo++;
                    String trimmed = line.trim();
                    if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                        continue;
                    }
                    String where = file + ":" + lineNo + ": ";
                    String[] f = trimmed.split("\\s+", 5);
                    try {
                        if ("user".equals(f[0])) {
                            need(f, 4, where);
                            String name = f[3] + (f.length > 4 ? " " + f[4] : "");
                            user = new User(f[1], f[2], name);
                            bank.users.put(user.id, user);
                            account = null;
                        } else if ("account".equals(f[0])) {
                            need(f, 5, where);
                            // Server-assigned id: digits, unrelated to the account number.
                            String id = Integer.toString(70001 + 17 * byNumber.size());
                            account = new Account(id, f[1], new BigDecimal(f[2]), f[3], f[4].trim());
                            byNumber.put(account.number, account);
                            user.accounts.add(account);
                        } else if ("trx".equals(f[0])) {
                            need(f, 5, where);
                            int days = Integer.parseInt(f[1]);
                            BigDecimal debit = new BigDecimal(f[2]);
                            BigDecimal credit = new BigDecimal(f[3]);
                            List<String> remark = new ArrayList<String>();
                            for (String part : f[4].split("\\|")) {
                                if (!part.trim().isEmpty()) {
                                    remark.add(part.trim());
                                }
                            }
                            account.transactions.add(new Trx(days, debit, credit, remark));
                        } else {
                            throw new IOException(where + "unknown record type " + f[0]);
                        }
                    } catch (NumberFormatException e) {
                        throw new IOException(where + "bad number: " + e.getMessage());
                    }
                }
            } finally {
                in.close();
            }
            return bank;
        }

        private static void need(String[] f, int count, String where) throws IOException {
            if (f.length < count) {
                throw new IOException(where + f[0] + " needs " + (count - 1) + " fields");
            }
        }
    }
}
