/*
 * Holds the values a collection reads through its getters; BankCollector copies the login, account
 * number and date range into a SessionConfig.
 */
package com.lanrovel.cekduit.collector;

import android.app.Activity;

import com.lanrovel.cekduit.data.response.AccessResponse;

import java.util.Calendar;

/**
 * What one collection needs: the bank, the login, the account number and the statement's date
 * range.
 */
public class CollectorConfig {
    /**
     * Checked against the supported bank ids in BankCollector, where 2 is Mandiri.
     */
    private int bankId;
    private String userId;
    private String password;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Becomes the session's first accountSelect, which the history form step may later replace.
     */
    private String accountNo;

    public CollectorConfig(Activity activity, AccessResponse accessResponse, int bankId, String userId, String password,
                           Calendar startDate, Calendar endDate, String accountNo) {
        this.bankId = bankId;
        this.userId = userId;
        this.password = password;
        this.startDate = startDate;
        this.endDate = endDate;
        this.accountNo = accountNo;
    }

    public int getBankId() {
        return bankId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getAccountNo() {
        return accountNo;
    }
}
