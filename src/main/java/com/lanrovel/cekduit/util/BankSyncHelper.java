package com.lanrovel.cekduit.util;

import com.lanrovel.cekduit.data.dao.BankAccountDao;
import com.lanrovel.cekduit.data.dao.BankTransactionDao;
import com.lanrovel.cekduit.domain.entity.BankAccount;
import com.lanrovel.cekduit.domain.entity.BankTransaction;
import com.lanrovel.cekduit.model.bank.BankTransactionData;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stores what a collection brought back: the account's balance and the transactions not stored
 * yet.
 */
public class BankSyncHelper {

    public static void updateBalance(BankAccountDao dao, BankAccount account, Double balance) {
        account.setBalance(balance);
        dao.update(account);
    }

    /**
     * Each transaction gets a unique id made from the device id, the account and the
     * transaction's own fields, plus its count among equal rows of the same collection, so a
     * transaction collected again gets the same id while two equal rows stay two.
     *
     * @return the unique ids of the transactions stored by this call
     */
    public static List<String> saveTransactions(BankTransactionDao dao, BankAccount account, List<BankTransactionData> data, String deviceId) {
        List<String> storedIds = new ArrayList<>();
        Map<String, Integer> seen = new HashMap<>();
        for (BankTransactionData item : data) {
            String key = String.format(Locale.US, "%s|%s|%s|%.2f", item.getDate(), item.getDescription(), item.getType(), item.getAmount());
            Integer count = seen.get(key);
            count = count == null ? 0 : count + 1;
            seen.put(key, count);
            String uniqueId = UUID.nameUUIDFromBytes((deviceId + "|" + account.getId() + "|" + key + "|" + count)
                    .getBytes(Charset.forName("UTF-8"))).toString();
            if (dao.findByUniqueId(account.getId(), uniqueId) == null) {
                dao.insert(new BankTransaction(account.getId(), uniqueId, item.getDate(), item.getDescription(), item.getType(), item.getAmount(), 0));
                storedIds.add(uniqueId);
            }
        }
        return storedIds;
    }
}
