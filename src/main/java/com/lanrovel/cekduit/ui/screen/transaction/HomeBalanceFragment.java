/*
 * Shows the sum of all stored account balances, formatted as Rupiah, in the total-balance layout.
 * A missing repository or account list is logged, and the layout is left as inflated.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.domain.entity.BankAccount;
import com.lanrovel.cekduit.util.AppLogger;
import com.lanrovel.cekduit.util.CurrencyFormatter;

import java.util.List;

public class HomeBalanceFragment extends BaseSceneFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_total_balance, container, false);
        if (accountRepository == null) {
            AppLogger.error("Account repository is null at HomeBalanceFragment");
            return rootView;
        }

        List<BankAccount> accounts = accountRepository.getAll();
        if (accounts == null) {
            AppLogger.error("Accounts is null at HomeBalanceFragment");
            return rootView;
        }

        // With no accounts the total text is left unset rather than being shown as zero.
        if (!accounts.isEmpty()) {
            // Update(set) and show the account balances
            Double netBalance = 0.0d;
            for (BankAccount account : accounts) {
                // Every account counts, checked or not. For balances 1500.0 and 2500.5 the text
                // shows 4000.5, formatted.
                netBalance += account.getBalance();
            }
            TextView accountBalance = (TextView) rootView.findViewById(R.id.homeTotalBalance);
            accountBalance.setText(CurrencyFormatter.formatRupiah(netBalance));
        }
        return rootView;
    }

}
