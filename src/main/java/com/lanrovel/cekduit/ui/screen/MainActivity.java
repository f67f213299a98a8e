/*
 * Main screen: hosts the home fragment inside the drawer layout and wires it to the account and
 * transaction DAOs and to DrawerBaseActivity's registrars. Picking an account in the home fragment
 * stores its id and opens a context menu. Choosing delete goes through the interstitial gate, and
 * when the gate allows or denies, the account's transactions and the account are removed and the
 * home fragment is rebuilt. The drawer switches between home, privacy and terms, and the two info
 * pages make Back lead home.
 */
package com.lanrovel.cekduit.ui.screen;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;
import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.data.dao.BankAccountDao;
import com.lanrovel.cekduit.data.dao.BankTransactionDao;
import com.lanrovel.cekduit.domain.entity.BankAccount;
import com.lanrovel.cekduit.ui.screen.legal.PrivacyFragment;
import com.lanrovel.cekduit.ui.screen.legal.TermsFragment;
import com.lanrovel.cekduit.ui.screen.transaction.AccountSelectListener;
import com.lanrovel.cekduit.ui.screen.transaction.CheckResultCallback;
import com.lanrovel.cekduit.ui.screen.transaction.DoneCallback;
import com.lanrovel.cekduit.ui.screen.transaction.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends DrawerBaseActivity implements OnMenuItemClickListener, OnMenuItemLongClickListener {
    /**
     * 0 means no account has been chosen; onMenuItemClick acts only on ids above 0.
     */
    private long selectedAccountId = 0;
    private BankAccountDao accountRepository;
    private BankTransactionDao transactionRepository;
    private ContextMenuDialogFragment contextMenuDialog;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private Toast processingToast;

    /**
     * Remembers which account the menu acts on, then shows the menu unless it is already added,
     * since adding the same dialog fragment twice throws.
     */
    private AccountSelectListener contextMenuListener = new AccountSelectListener() {
        @Override
        public void onAccountSelected(long accountId) {
            selectedAccountId = accountId;
            if (!contextMenuDialog.isAdded()) {
                contextMenuDialog.show(fragmentManager, "ContextMenuDialogFragment");
            }
        }
    };

    /**
     * Info pages register a back action that returns to home. A fragment that is already added is
     * not replaced again, so tapping the current page changes nothing.
     */
    private void showFragment(Fragment fragment, String type) {
        if (type.equals("info")) {
            backPressRegistrar.register(new DoneCallback() {
                @Override
                public void onDone() {
                    showFragment(homeFragment, "home");
                }
            });
        }
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.contentFrame, fragment, type)
                    .commit();
        }
    }

    /**
     * Detaching and reattaching the same fragment rebuilds its view, so its content is reloaded
     * after a deletion.
     */
    private void reloadHomeFragment() {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.detach(homeFragment);
        trans.attach(homeFragment);
        trans.commit();
    }

    /**
     * The menu opens below a bar of the toolbar's height and closes on an outside tap. Only item
     * clicks are wired here, so onMenuItemLongClick receives nothing from this menu.
     */
    private void initContextMenu() {
        MenuParams options = new MenuParams();
        options.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
        options.setMenuObjects(getMenuObjects());
        options.setClosableOutside(true);
        contextMenuDialog = ContextMenuDialogFragment.newInstance(options);
        contextMenuDialog.setItemClickListener(this);
    }

    /**
     * Index 0 is an icon-only entry and index 1 is delete. onMenuItemClick depends on this order.
     */
    private List<MenuObject> getMenuObjects() {
        List<MenuObject> options = new ArrayList<>();
        MenuObject item;
        item = new MenuObject();
        item.setResource(R.drawable.ic_close_primary_24dp);
        options.add(item);
        item = new MenuObject(getResources().getString(R.string.delete_bank_text));
        item.setResource(R.drawable.ic_delete_forever_primary_24dp);
        options.add(item);
        return options;
    }

    /**
     * One toast is reused: its text is updated and it is shown again, rather than a new toast
     * being made on every error.
     */
    private void showProcessingToast() {
        String message = this.getResources().getString(R.string.processing_request);
        try {
            // Fails while no toast has been created yet
            processingToast.getView().isShown();
            processingToast.setText(message);
        } catch (Exception e) {
            processingToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }

        processingToast.show();
    }

    @Override
    public void onMenuItemClick(View view, int index) {
        // Index 1 is the delete entry from getMenuObjects; any other index does nothing here.
        if (index == 1) {
            if (selectedAccountId > 0) {
                // The account is looked up again by id, and a null result skips the deletion.
                final BankAccount account = accountRepository.findById(selectedAccountId);
                if (account != null) {
                    // Deletion waits on the interstitial gate. Both allowed and denied delete, so
                    // the ad outcome never blocks it, while onError keeps the data and shows the
                    // processing toast.
                    interstitialRegistrar.register(new CheckResultCallback() {
                        @Override
                        public void onAllowed() {
                            // Transactions are removed by account id first, then the account
                            // itself, and the home fragment is rebuilt to show the change.
                            transactionRepository.deleteByAccountId(account.getId());
                            accountRepository.delete(account);
                            reloadHomeFragment();
                        }

                        @Override
                        public void onDenied() {
                            transactionRepository.deleteByAccountId(account.getId());
                            accountRepository.delete(account);
                            reloadHomeFragment();
                        }

                        @Override
                        public void onError() {
                            showProcessingToast();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onMenuItemLongClick(View view, int index) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();

        fragmentManager = this.getSupportFragmentManager();
        accountRepository = new BankAccountDao(database);
        transactionRepository = new BankTransactionDao(database);

        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        // A tap anywhere on the main layout only triggers the interstitial gate; all three
        // outcomes are ignored.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interstitialRegistrar.register(new CheckResultCallback() {
                    @Override
                    public void onAllowed() {
                    }

                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });

        // The fragment gets every dependency before it is first shown below.
        homeFragment = new HomeFragment();
        homeFragment.setHomeContract(defaultScreenListener);
        homeFragment.setAnalytics(analytics);
        homeFragment.setAccountRepository(accountRepository);
        homeFragment.setTransactionRepository(transactionRepository);
        homeFragment.setListenerRegistrar(backPressRegistrar);
        homeFragment.setAccountSelectListener(contextMenuListener);
        homeFragment.setActionRegistrar(interstitialRegistrar);
        homeFragment.setResultRegistrar(rewardRegistrar);

        showFragment(homeFragment, "home");

        // Must run before the user can select an account, because contextMenuListener shows this
        // dialog.
        initContextMenu();

        // Created once, so the drawer reuses the same instances and showFragment's isAdded check
        // applies to them.
        final PrivacyFragment privacyFragment = new PrivacyFragment();
        final TermsFragment termsFragment = new TermsFragment();

        // Navigation view
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                   @Override
                   public boolean onNavigationItemSelected(MenuItem item) {
                       // Checking the item marks it as the current page, and returning true keeps
                       // that selection.
                       item.setChecked(true);
                       drawerLayout.closeDrawers();      // Close drawer when item is tapped

                       switch (item.getItemId()) {
                           case R.id.navHome:
                               showFragment(homeFragment, "home");
                               break;
                           case R.id.navPrivacy:
                               showFragment(privacyFragment, "info");
                               break;
                           case R.id.navTerms:
                               showFragment(termsFragment, "info");
                               break;
                       }

                       return true;
                   }
               }
        );
    }

    /**
     * Inflates the menu_blank resource into the app bar and returns true so it is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * Only delegates, so the home button still opens the drawer through the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
