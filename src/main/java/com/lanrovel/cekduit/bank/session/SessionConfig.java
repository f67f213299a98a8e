package com.lanrovel.cekduit.bank.session;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * What one bank session needs: the login, the account to read, the statement's date range, the
 * headers sent with every request and the pause between requests.
 */
public class SessionConfig {
    private String username;
    private String password;
    private String accountSelect;
    private Calendar fromDate;
    private Calendar toDate;
    private Map<String, String> headers;
    private long throttleMillis;

    public SessionConfig(String username, String password, String accountSelect, Calendar fromDate, Calendar toDate) {
        this.username = username;
        this.password = password;
        this.accountSelect = accountSelect;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.headers = new HashMap<>();
        this.headers.put("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36");
        this.headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        this.throttleMillis = 300L;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The account number at first; the history form step replaces it with the value of the
     * matching account option.
     */
    public String getAccountSelect() {
        return accountSelect;
    }

    public void setAccountSelect(String accountSelect) {
        this.accountSelect = accountSelect;
    }

    public Calendar getFromDate() {
        return fromDate;
    }

    public Calendar getToDate() {
        return toDate;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getThrottleMillis() {
        return throttleMillis;
    }
}
