/*
 * Shows one bank account's stored transactions in a paged list and lets a pull-to-refresh fetch
 * fresh ones from the bank, at most once every five minutes. onCreateView builds the title, the
 * balance and the list from page 0, and scrolling near the end appends further pages of 10. A pull
 * goes through collectIfDue to a registrar callback, then collectTransactions, whose success saves
 * the data, rebuilds the list with the newly saved rows marked new, and re-reads the balance. The
 * collecting flag is kept in step with other instances through collectionChecker and
 * checkChangeListener, and highlight fades wait in pendingHighlights while the page is not
 * visible.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.collector.BankCollector;
import com.lanrovel.cekduit.collector.CollectorCallback;
import com.lanrovel.cekduit.collector.CollectorConfig;
import com.lanrovel.cekduit.model.bank.BankTransactionData;
import com.lanrovel.cekduit.data.preferences.AppPreferences;
import com.lanrovel.cekduit.data.response.AccessResponse;
import com.lanrovel.cekduit.domain.entity.BankAccount;
import com.lanrovel.cekduit.domain.entity.BankTransaction;
import com.lanrovel.cekduit.util.AppLogger;
import com.lanrovel.cekduit.util.BankSyncHelper;
import com.lanrovel.cekduit.util.CurrencyFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each instance shows one account: setAccount, setBankNames, setCheckChangeListener and
 * setTransactionRepository must be called before the view is built or the view is shown, since
 * those paths read the fields without null checks.
 */
public class BankAccountFragment extends BaseSceneFragment {

    /**
     * Set only by setUserVisibleHint; decides whether a highlight fade starts at once or is
     * queued.
     */
    private boolean visible;

    /**
     * Snapshot from the last scroll event, compared against lastVisibleItem plus
     * prefetchThreshold.
     */
    private int totalItemCount;

    private int lastVisibleItem;

    /**
     * True from the moment a page load starts until its callback runs, so scroll events in between
     * start no second load.
     */
    private boolean loadingPage;

    private TransactionAdapter adapter;

    /**
     * A new page is loaded once the last visible row is within this many rows of the end.
     */
    private int prefetchThreshold = 5;

    private List<TransactionAdapter.HighlightFade> pendingHighlights;

    /**
     * Index of the last page loaded, starting at 0; reset by showTransactions.
     */
    private int page = 0;

    private BankAccount account;

    /**
     * True while a collection run for this account is in progress, or while collectionChecker
     * reports the account as checked (see setUserVisibleHint).
     */
    private boolean collecting = false;

    /**
     * Set by onAccept on the bank-4 path so that a later onReject still starts a run instead of
     * only stopping the spinner.
     */
    private boolean autoCollect = false;

    private AppPreferences dataSource;

    private View view;

    private com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private List<BankTransaction> transactions;

    private Map<Integer, String> bankNames;

    private CheckedPredicate collectionChecker;

    private CheckChangeListener checkChangeListener;

    private AccountUpdateListener highlightListener;

    public BankAccountFragment() {
        pendingHighlights = new ArrayList<>();
        // Fades run only while the page is visible; otherwise each fade is queued once, compared
        // with equals, and setUserVisibleHint starts them later.
        highlightListener = new AccountUpdateListener() {
            @Override
            public void onUpdate(TransactionAdapter.HighlightFade highlightFade) {
                if (visible) {
                    highlightFade.fadeHighlight();
                }
                else {
                    if (!pendingHighlights.contains(highlightFade)) {
                        pendingHighlights.add(highlightFade);
                    }
                }
            }
        };
    }

    private void collectTransactions(final AccessResponse accessResponse, final Activity parentActivity) {
        // The account is marked as checked before the run starts, so other instances and
        // collectIfDue see it as busy until onError or onSuccess unchecks it.
        this.checkChangeListener.onChecked(account.getId());
        this.collecting = true;
        // The range runs from the first day of the current month, at the current time of day, to
        // now.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        Calendar endDate = Calendar.getInstance();
        BankCollector.collect(new CollectorConfig(parentActivity, accessResponse, account.getBankId(), account.getUserId(), account.getPassword(), startDate, endDate, account.getAccountNo()), new CollectorCallback() {
            @Override
            public void onError(RuntimeException e) {
                // Both outcomes clear the flag, stop the refresh spinner and uncheck the account;
                // without that, later pulls would only show the "is collecting" toast.
                collecting = false;
                AppLogger.error(e.getMessage());
                refreshLayout.finishRefresh(0);
                checkChangeListener.onUnchecked(account.getId());
            }

            @Override
            public void onSuccess(List<BankTransactionData> data, Double balance) {
                collecting = false;
                account.setLastTimeCollecting(System.currentTimeMillis());
                accountRepository.update(account);
                // The stored balance is only changed when the reported balance is above zero.
                if (balance > 0) {
                    BankSyncHelper.updateBalance(accountRepository, account, balance);
                }
                // The returned unique ids are the rows saved by this run; they decide which rows
                // showTransactions marks as new.
                List<String> newUniqueIds = BankSyncHelper.saveTransactions(transactionRepository, account, data, dataSource.getUniqueId());
                refreshTransactionsOnUi(true, newUniqueIds);
                refreshLayout.finishRefresh(0);
                checkChangeListener.onUnchecked(account.getId());
                analytics.logCollectionDone();
                // Re-reads the account so the balance shown is the one BankSyncHelper just stored.
                reloadAccountBalance(parentActivity);
            }
        });
    }

    /**
     * Loads page + 1 synchronously. page only advances when rows come back, so an empty result
     * makes the next scroll ask for the same page again. The listener is called in every case,
     * which clears loadingPage.
     */
    private void loadNextPage(final ActionCallback listener) {
        final int nextPage = this.page + 1;
        List<BankTransaction> pageItems = this.queryTransactions(nextPage);
        if (!pageItems.isEmpty()) {
            this.page = nextPage;
            for (final BankTransaction transaction : pageItems) {
                this.transactions.add(transaction);
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter holds this same list object, so the appended row is already
                        // visible to it when the insert is announced.
                        adapter.notifyItemInserted(transactions.size());
                    }
                });
            }
        }
        listener.onAction();
    }

    /**
     * Reloads page 0 and replaces the adapter, which drops all appended pages. A row is new when
     * its trimmed unique id is in newUniqueIds. For example, the id "A1 " matches "A1".
     */
    private void showTransactions(List<String> newUniqueIds) {
        this.page = 0;
        this.transactions = this.queryTransactions(this.page);
        if (!this.transactions.isEmpty() && !newUniqueIds.isEmpty()) {
            for (BankTransaction bankTransaction : this.transactions) {
                bankTransaction.setIsNew(newUniqueIds.contains(bankTransaction.getUniqueId().trim()));
            }
        }
        this.adapter = new TransactionAdapter(this.getActivity(), this.transactions, this.bankNames.get(this.account.getBankId()), this.highlightListener);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.invalidate();
    }

    /**
     * Rebuilds the list on the UI thread. Nothing happens when the fragment has no activity.
     */
    private void refreshTransactionsOnUi(final boolean refresh, final List<String> newUniqueIds) {
        final Activity parentActivity = this.getActivity();
        if (parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTransactions(newUniqueIds);
                }
            });
        }
    }

    /**
     * The balance row is shown only when the repository counts more than one account; otherwise
     * its wrapper is hidden.
     */
    private void updateBalanceVisibility() {
        int count = this.accountRepository.count();
        if (count > 1) {
            this.reloadAccountBalance(this.getActivity());
        }
        else {
            this.view.findViewById(R.id.transBankBalanceWrapper).setVisibility(View.GONE);
        }
    }

    private void collectIfDue() {
        final Activity parentActivity = this.getActivity();
        // setUserVisibleHint also sets the flag for a run of another instance, which unchecks the
        // account when it ends; the flag holds only while the account is checked.
        if (!this.collectionChecker.isChecked(this.account.getId())) {
            this.collecting = false;
        }
        // While a run is in progress, a pull only shows a toast and leaves the spinner as it is;
        // the run's own callbacks stop it.
        if (this.collecting) {
            if (parentActivity != null) {
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.is_collecting), Toast.LENGTH_LONG).show();
            }
        }
        else {
            long now = System.currentTimeMillis();
            // collecting is allowed at most once every five minutes
            long next = account.getLastTimeCollecting() + 300000L;
            // Example: last run at T and now T+120000 gives next−now = 180000 ms, so the else
            // branch asks the user to retry in 3 minutes.
            if (next < now) {
                if (parentActivity != null) {
                    // Accounts with bank id 4 go through resultRegistrar; all others go through
                    // actionRegistrar. Every callback rechecks collecting, because a run may have
                    // started between registering and the reply.
                    if (account.getBankId() == 4) {
                        resultRegistrar.register(new ResultCallback() {
                            @Override
                            public void onAccept() {
                                autoCollect = true;
                                if (!collecting) {
                                    collectNow(parentActivity);
                                }
                            }

                            @Override
                            public void onReject() {
                                if (autoCollect) {
                                    autoCollect = false;
                                    if (!collecting) {
                                        collectNow(parentActivity);
                                    }
                                }
                                else {
                                    refreshLayout.finishRefresh(0);
                                }
                            }

                            @Override
                            public void onFailure() {
                                autoCollect = false;
                                if (!collecting) {
                                    refreshLayout.finishRefresh(0);
                                }
                            }
                        });
                    }
                    else {
                        // Allowed and denied both start a run; only an error ends the pull without
                        // collecting.
                        actionRegistrar.register(new CheckResultCallback() {
                            @Override
                            public void onAllowed() {
                                if (!collecting) {
                                    collectNow(parentActivity);
                                }
                            }

                            @Override
                            public void onDenied() {
                                if (!collecting) {
                                    collectNow(parentActivity);
                                }
                            }

                            @Override
                            public void onError() {
                                if (!collecting) {
                                    showProcessingToast();
                                    refreshLayout.finishRefresh(0);
                                }
                            }
                        });
                    }
                }
                else if (!collecting) {
                    refreshLayout.finishRefresh(0);
                }
            }
            else {
                this.refreshLayout.finishRefresh(0);
                long diff = next - now;
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                String message =  this.getResources().getString(R.string.please_try_again_next_times, Long.toString(minutes));
                // When under a minute is left, toMinutes gives 0, so the singular message is used
                // with "1". For example, 45000 ms gives 0 minutes and shows "1".
                if (minutes <= 0) {
                    message = this.getResources().getString(R.string.please_try_again_next_time, Long.toString(1));
                }
                Toast.makeText(parentActivity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void collectNow(Activity parentActivity) {
        // Runs are started here without an AccessResponse.
        this.collectTransactions(null, parentActivity);
    }

    /**
     * The account field is replaced with the stored copy before the balance is shown. The text is
     * only updated when both the activity and the stored account exist.
     */
    private void reloadAccountBalance(Activity parentActivity) {
        this.account = this.accountRepository.findById(this.account.getId());
        if (parentActivity != null && this.account != null) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView accountBalanceText = (TextView) view.findViewById(R.id.transBankBalance);
                    accountBalanceText.setVisibility(View.VISIBLE);
                    accountBalanceText.setText(CurrencyFormatter.formatRupiah(account.getBalance()));
                }
            });
        }
    }

    private List<BankTransaction> queryTransactions(int page) {
        // Pages hold 10 rows, so page n covers stored rows 10n to 10n+9 in the order the
        // repository returns them.
        return this.transactionRepository.findPageByAccountId(this.account.getId(), page, 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.scene_transaction_list, container, false);
        // Reads bankNames and account without null checks, so both setters must have run before
        // the view is built.
        String bankName = this.bankNames.get(this.account.getBankId());
        String accountName = String.format(Locale.getDefault(), "%s | %s", bankName, this.account.getTitle());
        TextView titleText = (TextView) this.view.findViewById(R.id.transBankTitle);
        titleText.setText(accountName);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountSelectListener.onAccountSelected(account.getId());
            }
        });
        // Runs after view is assigned, because both of its branches look up views in it.
        this.updateBalanceVisibility();
        this.refreshLayout = (com.scwang.smartrefresh.layout.api.RefreshLayout) this.view.findViewById(R.id.transRefreshLayout);
        this.refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                analytics.logRefreshPulled();
                collectIfDue();
            }
        });
        this.recyclerView = (RecyclerView) this.view.findViewById(R.id.transRecyclerView);
        this.recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        // Needs recyclerView and its layout manager set first. An empty id list means no row
        // starts out highlighted.
        this.showTransactions(new ArrayList<String>());
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!loadingPage) {
                    // Example: 10 rows loaded and the last visible position is 5, so 10 <= 5 + 5
                    // and page 1 is loaded.
                    if (totalItemCount <= (lastVisibleItem + prefetchThreshold)) {
                        loadingPage = true;
                        loadNextPage(new ActionCallback() {
                            @Override
                            public void onAction() {
                                loadingPage = false;
                            }
                        });
                    }
                }
            }
        });
        return this.view;
    }

    public void setPreferences(AppPreferences dataSource) {
        this.dataSource = dataSource;
    }

    public void setAccount(BankAccount account) {
        this.account = account;
    }

    public void setCheckedPredicate(CheckedPredicate checker) {
        this.collectionChecker = checker;
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setBankNames(Map<Integer, String> bankNames) {
        this.bankNames = bankNames;
    }

    /**
     * Reads account, so setAccount must have been called first.
     */
    public long getAccountId() {
        return this.account.getId();
    }

    /**
     * Re-runs the one-or-many check, for callers outside this class after accounts change.
     */
    public void refreshBalance() {
        this.updateBalanceVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.visible = visible;
        // On becoming visible, a run already in progress for this account (checked by any
        // instance) marks this page busy, so a pull shows the "is collecting" toast instead of
        // starting a second run.
        if (visible) {
            if (!this.collecting) {
                if (this.collectionChecker.isChecked(this.account.getId())) {
                    this.collecting = true;
                }
            }
            // Starts the fades queued while hidden, then clears the queue so none runs twice.
            if (!pendingHighlights.isEmpty()) {
                for (TransactionAdapter.HighlightFade highlightFade : pendingHighlights) {
                    highlightFade.fadeHighlight();
                }
                pendingHighlights.clear();
            }
        }
    }

}
