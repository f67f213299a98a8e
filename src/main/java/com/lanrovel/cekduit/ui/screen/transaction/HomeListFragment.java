/*
 * Shows the stored bank accounts as swipeable pages, plus a floating menu whose buttons start
 * adding an account for bank ids 1 to 4. onCreateView wires the buttons, builds a fresh pager
 * adapter and fills it from the repository before the pager gets it. A button calls selectBank,
 * which may first register a check with the action registrar. navigateToBank then closes the menu
 * and passes the id to the listener set by the parent. All collaborators, including the predicate
 * and listeners handed to each account page, must be set before the view is created.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionMenu;
import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.data.preferences.AppPreferences;
import com.lanrovel.cekduit.domain.entity.BankAccount;

import java.util.List;
import java.util.Map;

public class HomeListFragment extends BaseSceneFragment {

    private FragmentActivity activity;
    private BankPagerAdapter pagerAdapter;
    private FloatingActionMenu fabMenu;
    private CheckedPredicate checkedPredicate;
    private BankSelectListener bankSelectListener;
    private CheckChangeListener checkChangeListener;
    private Map<Integer, String> bankNames;

    // Load accounts and store them to pager adapter
    private void loadAccounts() {
        // The result must not be null, since isEmpty is called on it; an empty list adds no pages.
        List<BankAccount> accounts = accountRepository.getAll();

        // Show and update(sync) the account balances
        if (!accounts.isEmpty()) {
            // One preferences object is shared by every page created in this pass.
            AppPreferences appPreferences = new AppPreferences(getActivity());

            for (BankAccount account : accounts) {
                int index = pagerAdapter.indexOfId(account.getId());

                // The adapter is new for each view, so an id is found here only when the list
                // repeats it. That repeat refreshes the existing page instead of adding a second
                // one.
                if (index < 0) {

                    BankAccountFragment accountFragment = new BankAccountFragment();
                    accountFragment.setBankNames(bankNames);
                    accountFragment.setHomeContract(homeContract);
                    accountFragment.setAnalytics(analytics);
                    accountFragment.setPreferences(appPreferences);
                    accountFragment.setAccountRepository(accountRepository);
                    accountFragment.setTransactionRepository(transactionRepository);
                    accountFragment.setAccount(account);
                    accountFragment.setCheckChangeListener(checkChangeListener);
                    accountFragment.setAccountSelectListener(accountSelectListener);
                    accountFragment.setActionRegistrar(actionRegistrar);
                    accountFragment.setResultRegistrar(resultRegistrar);
                    accountFragment.setCheckedPredicate(checkedPredicate);

                    pagerAdapter.addFragment(accountFragment);
                } else {
                    // Re-calculate/update the balance of the existing fragment
                    ((BankAccountFragment) pagerAdapter.getItem(index)).refreshBalance();
                }

                // Posted to the UI thread once per account. The activity is null until onAttach
                // runs.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        }
    }

    private void selectBank(final int id) {
        // With no accounts loaded, the bank opens at once; otherwise navigation waits for the
        // registered check. For example, tapping the id 3 button with two accounts loaded
        // registers a callback, and bank 3 opens only on allowed or denied.
        if (accountRepository.getLastLoadedCount() > 0) {
            actionRegistrar.register(new CheckResultCallback() {
                @Override
                public void onAllowed() {
                    // navigate to the bank registration screen
                    navigateToBank(id);
                }

                // A denial still proceeds, so only an error stops navigation.
                @Override
                public void onDenied() {
                    // navigate to the bank registration screen
                    navigateToBank(id);
                }

                @Override
                public void onError() {
                    showProcessingToast();
                }
            });

            // Returning here stops navigation from happening twice, because the callback does it
            // later.
            return; // wait
        }

        // navigate to the bank registration screen
        navigateToBank(id);
    }

    private void navigateToBank(int id) {
        // The menu is null before the view is built. Passing false closes it without animation,
        // before the next screen shows.
        if (fabMenu != null) {
            fabMenu.close(false);
        }

        // navigate to the bank registration screen
        bankSelectListener.onBankSelected(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_home_list, container, false);

        listenerRegistrar.register(null);

        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.fab);

        // Add (bank) account button
        rootView.findViewById(R.id.fabAddBcaAccount)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // These ids match the parent's bank-name map; id 5 has a name there but no
                        // button here.
                        selectBank(1);
                    }
                });

        rootView.findViewById(R.id.fabAddMandiriAccount)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        selectBank(2);
                    }
                });

        rootView.findViewById(R.id.fabAddBniAccount)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        selectBank(3);
                    }
                });

        rootView.findViewById(R.id.fabAddBriAccount)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        selectBank(4);
                    }
                });

        // The account pages are this fragment's children, so they go when its view goes.
        pagerAdapter = new BankPagerAdapter(getChildFragmentManager());
        loadAccounts();

        // Set adapter for accounts.
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.bankTransactionsPager);
        // The adapter is already filled, so the pager shows the loaded pages on its first layout.
        viewPager.setAdapter(pagerAdapter);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Saved before super, so loadAccounts can post adapter updates through it.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public void setCheckedPredicate(CheckedPredicate checkedPredicate) {
        this.checkedPredicate = checkedPredicate;
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setBankSelectListener(BankSelectListener bankSelectListener) {
        this.bankSelectListener = bankSelectListener;
    }

    public void setBankNames(Map<Integer, String> bankNames) {
        this.bankNames = bankNames;
    }

}
