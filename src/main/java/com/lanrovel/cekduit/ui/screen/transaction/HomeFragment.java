/*
 * Composes the home screen from a balance fragment and an account list fragment, and opens bank
 * registration on top when a bank is picked. onCreateView builds all three children, passes them
 * the collaborators this fragment received, and wires callbacks between them. The checked state of
 * each account lives here in a sparse array. The list reads it through the predicate and writes it
 * through the change listener. Unchecking re-shows the balance frame, and the remove callback
 * detaches and reattaches this fragment to rebuild its view.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.domain.interactor.BankRegistrationInteractor;
import com.lanrovel.cekduit.util.AppLogger;
import com.lanrovel.cekduit.util.support.FragmentNavigator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends BaseSceneFragment {

    /**
     * Holds accounts that have been checked/selected by user
     */
    private LongSparseArray<Boolean> checkedAccounts = new LongSparseArray<>();
    private Activity activity;
    private HomeBalanceFragment balanceFragment;
    HomeListFragment homeListFragment;
    BankRegistrationFragment bankRegistrationFragment;

    /**
     * Bank ids 1 to 5 map to names, and both child fragments share this one read-only map.
     */
    private Map<Integer, String> bankNames = buildBankNames();

    private CheckedPredicate checkedPredicate = new CheckedPredicate() {
        @Override
        public boolean isChecked(long cardId) {
            // get returns null for an id that was never checked or unchecked, and unboxing that
            // null throws, so such ids count as unchecked. An id stored with true returns true.
            try {
                return checkedAccounts.get(cardId); // unbox
            } catch (NullPointerException e) {
                return false;
            }
        }
    };

    /**
     * This adds rather than replaces: the fragment goes over whatever is in the frame, and the
     * step goes on the back stack, so Back or a pop removes it again. A fragment that is already
     * added is skipped, so it is never added twice.
     */
    private void replaceFragment(int id, Fragment fragment) {
        FragmentActivity activity = (FragmentActivity) HomeFragment.this.activity;
        if (activity == null) {
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final String originTag = fragment.getClass().getName();

        if (fragment.isAdded()) {
            return;
        }

        fragmentManager.beginTransaction()
                .add(id, fragment, originTag)
                .addToBackStack("home_content")
                .commit();
    }

    /**
     * Build dictionary of bank names relative to bank id.
     *
     * @return Map<Integer, String>
     */
    private Map<Integer, String> buildBankNames() {
        Map<Integer, String> m = new HashMap<>();
        m.put(1, "BCA");
        m.put(2, "Mandiri");
        m.put(3, "BNI");
        m.put(4, "BRI");
        m.put(5, "Muamalat");
        return Collections.unmodifiableMap(m);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_home, container, false);

        // Stored for the callbacks below, which run later and check it before touching fragments.
        this.activity = getActivity();

        balanceFragment = new HomeBalanceFragment();
        balanceFragment.setAccountRepository(accountRepository);

        homeListFragment = new HomeListFragment();
        homeListFragment.setBankNames(bankNames);
        homeListFragment.setHomeContract(homeContract);
        homeListFragment.setAnalytics(analytics);
        homeListFragment.setAccountRepository(accountRepository);
        homeListFragment.setTransactionRepository(transactionRepository);
        homeListFragment.setListenerRegistrar(listenerRegistrar);
        homeListFragment.setAccountSelectListener(accountSelectListener);
        homeListFragment.setActionRegistrar(actionRegistrar);
        homeListFragment.setResultRegistrar(resultRegistrar);
        homeListFragment.setCheckedPredicate(checkedPredicate);
        homeListFragment.setCheckChangeListener(new CheckChangeListener() {
            @Override
            public void onChecked(long cardId) {
                // Remember checked state for account
                try {
                    // Dropping the old entry before appending leaves one entry per id, holding the
                    // latest state.
                    checkedAccounts.remove(cardId);
                    checkedAccounts.append(cardId, true);
                } catch (NullPointerException e) {
                    AppLogger.debug(e.getMessage(), e);
                }
            }

            @Override
            public void onUnchecked(long cardId) {
                // Remember the unchecked state for account
                try {
                    checkedAccounts.remove(cardId);
                    checkedAccounts.append(cardId, false);
                } catch (NullPointerException e) {
                    AppLogger.debug(e.getMessage(), e);
                }

                // Only unchecking reaches this step; checking an account does not re-show the
                // balance frame.
                if (HomeFragment.this.activity == null) {
                    return;
                }

                // Re-calculate balances
                HomeFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted through runOnUiThread, so the fragment work runs on the main
                        // thread whatever thread called onUnchecked.
                        FragmentNavigator.showFragment(HomeFragment.this.activity, R.id.homeBalanceFrame, balanceFragment);
                    }
                });
            }
        });

        bankRegistrationFragment = new BankRegistrationFragment();
        bankRegistrationFragment.setBankNames(bankNames);
        bankRegistrationFragment.setListenerRegistrar(listenerRegistrar);
        bankRegistrationFragment.setResultRegistrar(resultRegistrar);

        final RemoveFragmentCallback removeCallback = new RemoveFragmentCallback() {
            @Override
            public void onRemove() {
                // Detaching and then attaching in one transaction tears down this fragment's view
                // and builds it again. onCreateView therefore runs again and creates fresh
                // children.
                if (HomeFragment.this.activity == null) {
                    return;
                }

                ((FragmentActivity) HomeFragment.this.activity).getSupportFragmentManager().beginTransaction()
                        .detach(HomeFragment.this)
                        .attach(HomeFragment.this)
                        .commit();
            }
        };

        final BankSelectListener bankSelectListener = new BankSelectListener() {
            @Override
            public void onBankSelected(int id) {
                // A new presenter is built for each selection and carries the bank id and the
                // remove callback above.
                bankRegistrationFragment.setPresenter(
                        new BankRegistrationInteractor(activity, homeContract, analytics, accountRepository, transactionRepository,
                                removeCallback, resultRegistrar, id, bankNames));
                bankRegistrationFragment.setBankIndex(id);
                // The last loaded account count picks the registration layout: 0 gives the
                // first-bank wording, and more shows an ad.
                bankRegistrationFragment.setShowAd(accountRepository.getLastLoadedCount());
                HomeFragment.this.replaceFragment(R.id.homeFrame, bankRegistrationFragment);
            }
        };
        // All listeners are set before the children are shown, because the list fragment hands
        // them to account pages while its view is being built.
        homeListFragment.setBankSelectListener(bankSelectListener);

        // Show the fragments to container frame
        FragmentNavigator.showFragment(activity, R.id.homeBalanceFrame, balanceFragment);
        FragmentNavigator.showFragment(activity, R.id.homeFrame, homeListFragment);

        return rootView;
    }

}
