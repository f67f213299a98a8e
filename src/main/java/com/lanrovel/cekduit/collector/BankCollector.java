/*
 * Picks a collector for the configured bank and runs the session's steps by nesting callbacks, so
 * each step starts only from the previous step's success. Every result, error or success, is
 * posted to a main-thread Handler, so the caller's callback runs on the UI thread whatever thread
 * the collector answers on. A failure in openLoginPage is reported at once, a failure in login or
 * fetchStatements goes through logoutThenFail, and a logout that fails after the statements were
 * read still reports success.
 */
package com.lanrovel.cekduit.collector;

import android.os.Handler;
import android.os.Looper;

import com.lanrovel.cekduit.bank.session.AbstractBankCollector;
import com.lanrovel.cekduit.bank.session.MandiriBankScraper;
import com.lanrovel.cekduit.bank.session.SessionConfig;
import com.lanrovel.cekduit.bank.session.StatementCallback;
import com.lanrovel.cekduit.bank.session.StepCallback;
import com.lanrovel.cekduit.model.bank.BankTransactionData;

import java.util.List;

/**
 * Collects an account's balance and statement from its bank's internet banking. Only Mandiri
 * (bank id 2) has a collector; every other bank is reported as not supported.
 */
public class BankCollector {
    /**
     * Compared with CollectorConfig.getBankId; any other value, for example 3, is answered with
     * "Bank 3 is not supported yet."
     */
    private static final int BANK_MANDIRI = 2;

    /**
     * The Mandiri site's address, read from this system property so that runs and tests can
     * point it at another server.
     */
    public static final String MANDIRI_URL_PROPERTY = "cekduit.mandiri.url";

    /**
     * Used only when the system property is unset.
     */
    private static final String MANDIRI_URL = "https://ib.bankmandiri.co.id";

    /**
     * Runs openLoginPage, login, fetchStatements and logout in turn. Once logged in, a failure
     * still logs out before the error is given. The callback runs on the main thread.
     */
    public static void collect(CollectorConfig config, final CollectorCallback callback) {
        // Even the unsupported-bank error is posted rather than called directly, so collect has
        // always returned before the callback runs.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (config.getBankId() != BANK_MANDIRI) {
            final RuntimeException error = new RuntimeException("Bank " + config.getBankId() + " is not supported yet.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
            return;
        }

        // The user id becomes the session's username and the account number its first
        // accountSelect, in that argument order.
        SessionConfig settings = new SessionConfig(config.getUserId(), config.getPassword(), config.getAccountNo(),
                config.getStartDate(), config.getEndDate());
        // A new collector per call, so each collection starts with an empty cookie jar, its own
        // worker thread and landed and loggedIn false.
        final AbstractBankCollector collector = new MandiriBankScraper(settings, System.getProperty(MANDIRI_URL_PROPERTY, MANDIRI_URL));

        collector.openLoginPage(new StepCallback() {
            @Override
            public void onStep(int httpStatus) {
                // Login starts only from the landing page's onStep, which keeps the order that
                // checkLoginReady requires.
                collector.login(new StepCallback() {
                    @Override
                    public void onStep(int httpStatus) {
                        collector.fetchStatements(new StatementCallback() {
                            @Override
                            public void onSuccess(final List<BankTransactionData> statements) {
                                // The statements are already in hand here, so both outcomes of
                                // logout lead to success.
                                collector.logout(new StepCallback() {
                                    @Override
                                    public void onStep(int httpStatus) {
                                        // The balance is read after logout, from the value the
                                        // collector kept during fetchStatements.
                                        answerSuccess(handler, callback, statements, collector.getBalance());
                                    }

                                    @Override
                                    public void onFailure(RuntimeException e) {
                                        // A failed logout is dropped; the caller still gets the
                                        // statements and balance.
                                        answerSuccess(handler, callback, statements, collector.getBalance());
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final RuntimeException e) {
                                // Fetching failed after login, so the session may still be open
                                // and is closed before the error is given.
                                logoutThenFail(collector, handler, callback, e);
                            }
                        });
                    }

                    @Override
                    public void onFailure(RuntimeException e) {
                        logoutThenFail(collector, handler, callback, e);
                    }
                });
            }

            @Override
            public void onFailure(RuntimeException e) {
                // No session exists yet, so there is nothing to log out of.
                answerError(handler, callback, e);
            }
        });
    }

    /**
     * Always ends with the original error e, never with a logout error.
     */
    private static void logoutThenFail(AbstractBankCollector collector, final Handler handler, final CollectorCallback callback,
                                       final RuntimeException e) {
        // If login failed before the collector marked itself logged in, isLoggedIn is false and no
        // logout request is sent.
        if (!collector.isLoggedIn()) {
            answerError(handler, callback, e);
            return;
        }
        collector.logout(new StepCallback() {
            @Override
            public void onStep(int httpStatus) {
                answerError(handler, callback, e);
            }

            @Override
            public void onFailure(RuntimeException logoutError) {
                // The logout error is discarded so the caller sees the failure that stopped the
                // collection.
                answerError(handler, callback, e);
            }
        });
    }

    private static void answerError(Handler handler, final CollectorCallback callback, final RuntimeException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    private static void answerSuccess(Handler handler, final CollectorCallback callback, final List<BankTransactionData> statements,
                                      final Double balance) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(statements, balance);
            }
        });
    }
}
