/*
 * Handles the bank registration form for the bank given at construction. On each tap of save it
 * reads the four fields, rejects the form if any is empty, inserts a new account, pops the back
 * stack and then calls removeCallback. The activity must be a FragmentActivity, because the click
 * handler casts it to reach the support fragment manager.
 */
package com.lanrovel.cekduit.domain.interactor;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrovel.cekduit.R;
import com.lanrovel.cekduit.data.dao.BankAccountDao;
import com.lanrovel.cekduit.data.dao.BankTransactionDao;
import com.lanrovel.cekduit.domain.entity.BankAccount;
import com.lanrovel.cekduit.ui.screen.transaction.HomeContract;
import com.lanrovel.cekduit.ui.screen.transaction.RemoveFragmentCallback;
import com.lanrovel.cekduit.ui.screen.transaction.ResultRegistrar;
import com.lanrovel.cekduit.util.AnalyticsLogger;

import java.util.Map;

/**
 * Saves the bank account entered in the registration form for one bank, then leaves the form
 * and has home reload.
 */
public class BankRegistrationInteractor extends BaseInteractor {
    private BankAccountDao accountRepository;
    private RemoveFragmentCallback removeCallback;
    /**
     * The bank id every account saved through this form receives.
     */
    private int bankId;

    public BankRegistrationInteractor(Activity activity, HomeContract homeContract, AnalyticsLogger analytics,
                                      BankAccountDao accountRepository, BankTransactionDao transactionRepository,
                                      RemoveFragmentCallback removeCallback, ResultRegistrar resultRegistrar,
                                      int bankId, Map<Integer, String> bankNames) {
        super(activity, analytics);
        this.accountRepository = accountRepository;
        this.removeCallback = removeCallback;
        this.bankId = bankId;
    }

    /**
     * Wires the save button. Every field must be filled; a new account starts with a zero
     * balance and no collection yet.
     */
    public void bindButtons(View layout) {
        // The fields are looked up once, when the button is bound; the layout passed in must
        // contain all four ids.
        final EditText titleInput = layout.findViewById(R.id.bankRegAccountTitle);
        final EditText userIdInput = layout.findViewById(R.id.bankRegUserId);
        final EditText passwordInput = layout.findViewById(R.id.bankRegPassword);
        final EditText accountNoInput = layout.findViewById(R.id.bankRegAccountNo);
        layout.findViewById(R.id.bankRegSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleInput.getText().toString().trim();
                String userId = userIdInput.getText().toString().trim();
                // Unlike the other fields the password is not trimmed, so spaces around it are
                // kept and a password of only spaces passes the check, while a title of "  " trims
                // to empty and is rejected.
                String password = passwordInput.getText().toString();
                String accountNo = accountNoInput.getText().toString().trim();
                if (title.isEmpty() || userId.isEmpty() || password.isEmpty() || accountNo.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.bank_form_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // insert stores the new row id on the account object; the balance of 0 and the
                // time of 0L mark an account never collected.
                accountRepository.insert(new BankAccount(bankId, title, userId, password, accountNo, 0, 0L));
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
                // Called after the pop so home reloads once the form has been left.
                removeCallback.onRemove();
            }
        });
    }
}
