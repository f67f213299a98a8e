/*
 * Opens the app's SQLite file through SQLiteOpenHelper, which calls onCreate to build both tables
 * the first time the database is opened. The transaction table refers to an account only through
 * account_id, with no foreign key, so removing an account's transactions is left to
 * BankTransactionDao.deleteByAccountId.
 */
package com.lanrovel.cekduit.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: one table of bank accounts and one of their transactions.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    public static final String TABLE_ACCOUNT = "bank_account";
    public static final String TABLE_TRANSACTION = "bank_transaction";
    private static final String DATABASE_NAME = "cekduit.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value makes it
     * call onUpgrade on existing databases instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // balance and last_time_collecting default to 0, so a row inserted without them starts
        // with no balance and no collection time.
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "bank_id INTEGER NOT NULL, "
                + "title TEXT, "
                + "user_id TEXT, "
                + "password TEXT, "
                + "account_no TEXT, "
                + "balance REAL NOT NULL DEFAULT 0, "
                + "last_time_collecting INTEGER NOT NULL DEFAULT 0)");
        // unique_id must be present but is not unique, and date is kept as text.
        db.execSQL("CREATE TABLE " + TABLE_TRANSACTION + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_id INTEGER NOT NULL, "
                + "unique_id TEXT NOT NULL, "
                + "date TEXT, "
                + "description TEXT, "
                + "type TEXT, "
                + "amount REAL NOT NULL DEFAULT 0, "
                + "balance REAL NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
