/*
 * Stores and reads account transactions in the transaction table. Every read goes through query,
 * which sorts by date then id, both descending, and takes an optional SQL limit string.
 * findByUniqueId looks a line up by account and unique id, and findPageByAccountId pages through
 * an account's history.
 */
package com.lanrovel.cekduit.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanrovel.cekduit.data.local.DatabaseManager;
import com.lanrovel.cekduit.domain.entity.BankTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the transactions of bank accounts.
 */
public class BankTransactionDao {
    /**
     * Order must match the positions query reads into the BankTransaction constructor.
     */
    private static final String[] COLUMNS = {"id", "account_id", "unique_id", "date", "description", "type", "amount", "balance"};

    private DatabaseManager database;

    public BankTransactionDao(DatabaseManager database) {
        this.database = database;
    }

    /**
     * Stores a new transaction and gives it the id the database assigned.
     */
    public long insert(BankTransaction transaction) {
        // id is not written, so the database assigns it.
        ContentValues values = new ContentValues();
        values.put("account_id", transaction.getAccountId());
        values.put("unique_id", transaction.getUniqueId());
        values.put("date", transaction.getDate());
        values.put("description", transaction.getDescription());
        values.put("type", transaction.getType());
        values.put("amount", transaction.getAmount());
        values.put("balance", transaction.getBalance());
        long id = database.getWritableDatabase().insert(DatabaseManager.TABLE_TRANSACTION, null, values);
        transaction.setId(id);
        return id;
    }

    public void deleteByAccountId(long accountId) {
        // Removes every transaction of the account in one statement; no other table is touched.
        database.getWritableDatabase().delete(DatabaseManager.TABLE_TRANSACTION, "account_id = ?", new String[]{Long.toString(accountId)});
    }

    /**
     * Returns null when the account has no transaction with that unique id.
     */
    public BankTransaction findByUniqueId(long accountId, String uniqueId) {
        // No limit is given and unique_id has no UNIQUE constraint, so several rows can match; the
        // first in date-descending order is returned.
        List<BankTransaction> transactions = query("account_id = ? AND unique_id = ?", new String[]{Long.toString(accountId), uniqueId}, null);
        return transactions.isEmpty() ? null : transactions.get(0);
    }

    /**
     * One page of an account's transactions, newest first: size rows from row page * size.
     */
    public List<BankTransaction> findPageByAccountId(long accountId, int page, int size) {
        // Pages count from 0: page 2 with size 20 gives the limit "40,20", which skips 40 rows and
        // returns at most 20.
        return query("account_id = ?", new String[]{Long.toString(accountId)}, (page * size) + "," + size);
    }

    private List<BankTransaction> query(String selection, String[] args, String limit) {
        List<BankTransaction> transactions = new ArrayList<>();
        // date is TEXT, so DESC sorts by string; the order follows time only when dates are stored
        // in a format whose text order matches. On equal dates the later-inserted row comes first.
        Cursor cursor = database.getReadableDatabase().query(DatabaseManager.TABLE_TRANSACTION, COLUMNS, selection, args, null, null, "date DESC, id DESC", limit);
        try {
            while (cursor.moveToNext()) {
                transactions.add(new BankTransaction(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getDouble(6), cursor.getDouble(7)));
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            cursor.close();
        }
        return transactions;
    }
}
