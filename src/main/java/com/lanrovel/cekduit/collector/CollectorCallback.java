package com.lanrovel.cekduit.collector;

import com.lanrovel.cekduit.model.bank.BankTransactionData;

import java.util.List;

/**
 * Result of a collection, given on the main thread.
 */
public interface CollectorCallback {
    void onError(RuntimeException e);
    void onSuccess(List<BankTransactionData> data, Double balance);
}
