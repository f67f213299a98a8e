/*
 * Holds one transaction of an account as a mutable Parcelable bean: the owning accountId, a
 * uniqueId, date and type as text, a description, the amount and a balance. The Parcel constructor
 * and writeToParcel must agree on the order of the eight parceled fields. mIsNew is never parceled
 * and every constructor starts it as false, so the flag lives only on the instance where setIsNew
 * was called.
 */
package com.lanrovel.cekduit.domain.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BankTransaction implements Parcelable {
    /**
     * Lets Android rebuild transactions from a Parcel. newArray returns an array of nulls.
     */
    public static final Creator<BankTransaction> CREATOR = new Creator<BankTransaction>() {
        public BankTransaction createFromParcel(Parcel in) {
            return new BankTransaction(in);
        }

        public BankTransaction[] newArray(int size) {
            return new BankTransaction[size];
        }
    };
    private Long accountId;
    private Double amount;
    private Double balance;
    private String date;
    private String description;
    private Long id;
    private Boolean mIsNew;
    private String type;
    private String uniqueId;

    /**
     * Resets mIsNew to false because the flag is never written. It then reads id, accountId,
     * uniqueId, date, description, type, amount and balance in writeToParcel's order.
     */
    private BankTransaction(Parcel in) {
        this.mIsNew = false;
        // readValue pairs with writeValue, so a null id survives the round trip.
        this.id = ((Long) in.readValue(Long.class.getClassLoader()));
        this.accountId = in.readLong();
        this.uniqueId = in.readString();
        this.date = in.readString();
        this.description = in.readString();
        this.type = in.readString();
        this.amount = in.readDouble();
        this.balance = in.readDouble();
    }

    /**
     * Builds a transaction without an id; setId can supply it later.
     */
    public BankTransaction(Long accountId, String uniqueId, String date, String description, String type, double amount, double balance) {
        this(null, accountId, uniqueId, date, description, type, amount, balance);
    }

    public BankTransaction(Long id, Long accountId, String uniqueId, String date, String description, String type, double amount, double balance) {
        this.mIsNew = false;
        this.id = id;
        this.accountId = accountId;
        this.uniqueId = uniqueId;
        this.date = date;
        this.description = description;
        this.type = type;
        this.amount = amount;
        this.balance = balance;
    }

    public int describeContents() {
        return 0;
    }

    public Long getAccountId() {
        return this.accountId;
    }

    public Double getAmount() {
        return this.amount;
    }

    public Double getBalance() {
        return this.balance;
    }

    public String getDate() {
        return this.date;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    /**
     * Returns the Boolean as last set. After a Parcel round trip it is false again.
     */
    public Boolean isNew() {
        return this.mIsNew;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsNew(Boolean isNew) {
        this.mIsNew = isNew;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * accountId, amount and balance are unboxed when written, so all three must be non-null here.
     * Only id may be null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeLong(this.accountId);
        dest.writeString(this.uniqueId);
        dest.writeString(this.date);
        dest.writeString(this.description);
        dest.writeString(this.type);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.balance);
    }
}
