package com.lanrovel.cekduit.bank.session;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Base of a bank's web session. Each collector has its own HTTP client, which keeps the
 * session's cookies, and one background thread that runs its requests in turn. The steps are
 * openLoginPage, login, fetchStatements and logout.
 */
public abstract class AbstractBankCollector {
    protected SessionConfig settings;
    protected String baseUrl;
    protected String referer;
    protected String loginUrl;
    protected String accountId;
    protected Double balance = 0.0d;
    protected boolean landed = false;
    protected boolean loggedIn = false;
    protected Executor executor;
    private OkHttpClient client;

    public AbstractBankCollector(SessionConfig settings, String baseUrl) {
        this.settings = settings;
        this.baseUrl = baseUrl;
        this.referer = baseUrl;
        this.executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.client = new OkHttpClient.Builder()
                .cookieJar(new SessionCookieJar())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public abstract void openLoginPage(StepCallback callback);

    public abstract void login(StepCallback callback);

    public abstract void fetchStatements(StatementCallback callback);

    public abstract void logout(StepCallback callback);

    /**
     * The balance read by the last collection, 0 until one is read.
     */
    public Double getBalance() {
        return balance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    protected OkHttpClient client() {
        return client;
    }

    /**
     * Spaces the requests of a session by the configured pause.
     */
    protected void throttle() {
        try {
            Thread.sleep(settings.getThrottleMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The address of the page just answered becomes the referer of the next request.
     */
    protected void updateReferer(Response response) {
        referer = response.request().url().toString();
    }

    protected String stripScripts(String html) {
        return html.replaceAll("(?is)<script[^>]*>.*?</script>", "");
    }

    protected String stripStyles(String html) {
        return html.replaceAll("(?is)<style[^>]*>.*?</style>", "");
    }

    /**
     * Login posts to the address the landing page gives, so the landing page must have been
     * opened first.
     */
    protected void checkLoginReady() {
        if (!landed) {
            throw new RuntimeException("The login page has not been opened yet.");
        }
    }

    /**
     * Opens a page with the given referer; any successful answer completes the step.
     */
    protected void fetchPage(String url, String referer, StepCallback callback) {
        AndroidNetworking
                .get(url)
                .setOkHttpClient(client())
                .addHeaders(settings.getHeaders())
                .addHeaders("Referer", referer)
                .setPriority(Priority.IMMEDIATE)
                .setExecutor(executor)
                .build()
                .getAsOkHttpResponse(createPageCallback(callback));
    }

    protected OkHttpResponseListener createPageCallback(final StepCallback callback) {
        return new OkHttpResponseListener() {
            @Override
            public void onError(ANError anError) {
                callback.onFailure(new RuntimeException(anError.getMessage()));
            }

            @Override
            public void onResponse(Response response) {
                updateReferer(response);
                response.close();
                if (response.isSuccessful()) {
                    callback.onStep(response.code());
                } else {
                    callback.onFailure(new RuntimeException("Page request failed with HTTP " + response.code() + "."));
                }
            }
        };
    }

    /**
     * Keeps the cookies of one session in memory, by host.
     */
    private static class SessionCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            List<Cookie> stored = cookies.get(url.host());
            if (stored == null) {
                stored = new ArrayList<>();
                cookies.put(url.host(), stored);
            }
            for (Cookie cookie : received) {
                for (int i = stored.size() - 1; i >= 0; i--) {
                    if (stored.get(i).name().equals(cookie.name())) {
                        stored.remove(i);
                    }
                }
                stored.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            List<Cookie> stored = cookies.get(url.host());
            if (stored != null) {
                for (Cookie cookie : stored) {
                    if (cookie.matches(url)) {
                        matching.add(cookie);
                    }
                }
            }
            return matching;
        }
    }
}
