/*
 * Base class for the scene fragments. It holds the shared collaborators that parent fragments
 * inject through setters before the view is built, plus one reusable toast. Subclasses read the
 * protected fields in onCreateView, and HomeListFragment calls showProcessingToast when a check
 * reports an error.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.data.dao.BankAccountDao;
import com.lanrovel.cekduit.data.dao.BankTransactionDao;
import com.lanrovel.cekduit.util.AnalyticsLogger;

public class BaseSceneFragment extends Fragment {

    protected ActionRegistrar actionRegistrar;
    protected ResultRegistrar resultRegistrar;
    protected AccountSelectListener accountSelectListener;
    protected HomeContract homeContract;
    protected AnalyticsLogger analytics;
    protected BankAccountDao accountRepository;
    protected BankTransactionDao transactionRepository;
    protected ListenerRegistrar listenerRegistrar;
    /**
     * One toast per fragment, created on first use and given new text after that, so repeated
     * calls reuse a single toast object.
     */
    private Toast toast;

    public void setAnalytics(AnalyticsLogger analytics) {
        this.analytics = analytics;
    }

    public void setAccountRepository(BankAccountDao accountRepository) {
        this.accountRepository = accountRepository;
    }

    public void setTransactionRepository(BankTransactionDao transactionRepository) {
        this.transactionRepository = transactionRepository;
    }

    public void setHomeContract(HomeContract homeContract) {
        this.homeContract = homeContract;
    }

    public void setListenerRegistrar(ListenerRegistrar listenerRegistrar) {
        this.listenerRegistrar = listenerRegistrar;
    }

    public void setAccountSelectListener(AccountSelectListener accountSelectListener) {
        this.accountSelectListener = accountSelectListener;
    }

    public void setActionRegistrar(ActionRegistrar actionRegistrar) {
        this.actionRegistrar = actionRegistrar;
    }

    public void setResultRegistrar(ResultRegistrar resultRegistrar) {
        this.resultRegistrar = resultRegistrar;
    }

    protected void showProcessingToast() {
        Activity activity = getActivity();
        // With no activity there are no resources to read the message from, so nothing is shown.
        if (activity == null) {
            return;
        }

        String message =
                activity.getResources().getString(R.string.processing_request);
        try {
            // Reuse the existing toast; fails when none has been created yet
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            // Reached on the first call, while the field is still null, or when the old toast has
            // no view.
            toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
