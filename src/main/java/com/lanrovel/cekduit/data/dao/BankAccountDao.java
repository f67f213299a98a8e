/*
 * Maps rows of the account table to BankAccount objects and back, using DatabaseManager for the
 * connections. All reads go through query, which reads columns by their position in COLUMNS; all
 * writes go through toValues. The id is never written, so the database assigns it on insert and
 * update uses it only to find the row.
 */
package com.lanrovel.cekduit.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanrovel.cekduit.data.local.DatabaseManager;
import com.lanrovel.cekduit.domain.entity.BankAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes bank accounts. getAll records how many accounts it loaded, which the home
 * screen reads back through getLastLoadedCount.
 */
public class BankAccountDao {
    /**
     * This order must match the positions query reads: index 0 is id, 1 bank_id, and so on to 7,
     * last_time_collecting.
     */
    private static final String[] COLUMNS = {"id", "bank_id", "title", "user_id", "password", "account_no", "balance", "last_time_collecting"};

    private DatabaseManager database;

    /**
     * Set only by getAll; findById and count leave it unchanged.
     */
    private int lastLoadedCount = 0;

    public BankAccountDao(DatabaseManager database) {
        this.database = database;
    }

    /**
     * Stores a new account and gives it the id the database assigned.
     */
    public long insert(BankAccount account) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
        // is copied onto the account either way.
        long id = database.getWritableDatabase().insert(DatabaseManager.TABLE_ACCOUNT, null, toValues(account));
        account.setId(id);
        return id;
    }

    public void update(BankAccount account) {
        // Matches on id alone; an account whose id is not in the table changes no row.
        database.getWritableDatabase().update(DatabaseManager.TABLE_ACCOUNT, toValues(account), "id = ?", new String[]{Long.toString(account.getId())});
    }

    public int count() {
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + DatabaseManager.TABLE_ACCOUNT, null);
        try {
            // COUNT(*) yields one row even on an empty table, giving 0 there; the fallback covers
            // a cursor with no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when no account has that id.
     */
    public BankAccount findById(long id) {
        // id is the primary key, so at most one row matches.
        List<BankAccount> accounts = query("id = ?", new String[]{Long.toString(id)});
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public List<BankAccount> getAll() {
        List<BankAccount> accounts = query(null, null);
        lastLoadedCount = accounts.size();
        return accounts;
    }

    /**
     * The number of accounts the last getAll returned, 0 before any.
     */
    public int getLastLoadedCount() {
        return lastLoadedCount;
    }

    public void delete(BankAccount account) {
        database.getWritableDatabase().delete(DatabaseManager.TABLE_ACCOUNT, "id = ?", new String[]{Long.toString(account.getId())});
    }

    private List<BankAccount> query(String selection, String[] args) {
        List<BankAccount> accounts = new ArrayList<>();
        // Ordered by id, which with AUTOINCREMENT is the order accounts were inserted.
        Cursor cursor = database.getReadableDatabase().query(DatabaseManager.TABLE_ACCOUNT, COLUMNS, selection, args, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                // Constructor arguments follow the COLUMNS order; balance is read as a double and
                // last_time_collecting as a long.
                accounts.add(new BankAccount(cursor.getLong(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getDouble(6), cursor.getLong(7)));
            }
        } finally {
            // Closed in finally so a failed read does not leave the cursor open.
            cursor.close();
        }
        return accounts;
    }

    private ContentValues toValues(BankAccount account) {
        ContentValues values = new ContentValues();
        // id is left out on purpose, so it can never be changed by an update.
        values.put("bank_id", account.getBankId());
        values.put("title", account.getTitle());
        values.put("user_id", account.getUserId());
        values.put("password", account.getPassword());
        values.put("account_no", account.getAccountNo());
        values.put("balance", account.getBalance());
        values.put("last_time_collecting", account.getLastTimeCollecting());
        return values;
    }
}
