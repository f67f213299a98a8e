package com.lanrovel.cekduit.bank.session;

import com.lanrovel.cekduit.model.bank.BankTransactionData;

import java.util.List;

/**
 * Result of reading an account statement.
 */
public interface StatementCallback {
    void onSuccess(List<BankTransactionData> statements);
    void onFailure(RuntimeException e);
}
