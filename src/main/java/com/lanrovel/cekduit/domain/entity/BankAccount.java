/*
 * Holds one bank account as a mutable bean that Android can pass between components as a Parcel.
 * It carries a bank id, title, login fields, account number, balance and a Long
 * lastTimeCollecting. writeToParcel and the private Parcel constructor must handle the same eight
 * fields in the same order. The two public constructors differ only in whether id is supplied.
 */
package com.lanrovel.cekduit.domain.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BankAccount implements Parcelable {
    /**
     * Android uses this to rebuild accounts from a Parcel. newArray only allocates, so every slot
     * starts null.
     */
    public static final Creator<BankAccount> CREATOR = new Creator<BankAccount>() {
        public BankAccount createFromParcel(Parcel in) {
            return new BankAccount(in);
        }

        public BankAccount[] newArray(int size) {
            return new BankAccount[size];
        }
    };
    private String accountNo;
    /**
     * Reads fields in exactly the order writeToParcel writes them: id, bankId, title, userId,
     * password, accountNo, balance, lastTimeCollecting. Changing one side without the other shifts
     * every later field.
     */
    private BankAccount(Parcel in) {
        // id uses readValue because it was written with writeValue, which carries a null id back
        // as null.
        this.id = ((Long) in.readValue(Long.class.getClassLoader()));
        this.bankId = in.readInt();
        this.title = in.readString();
        this.userId = in.readString();
        this.password = in.readString();
        this.accountNo = in.readString();
        this.balance = in.readDouble();
        this.lastTimeCollecting = in.readLong();
    }

    private Double balance;
    private int bankId;
    private Long id;
    private Long lastTimeCollecting;
    private String password;

    private String title;

    private String userId;

    /**
     * Leaves id null for an account that has no id yet; setId can fill it in later.
     */
    public BankAccount(int bankId, String title, String userId, String password, String accountNo, double balance, Long lastTimeCollecting) {
        this(null, bankId, title, userId, password, accountNo, balance, lastTimeCollecting);
    }

    public BankAccount(Long id, int bankId, String title, String userId, String password, String accountNo, double balance, Long lastTimeCollecting) {
        this.id = id;
        this.bankId = bankId;
        this.title = title;
        this.userId = userId;
        this.password = password;
        this.accountNo = accountNo;
        this.balance = balance;
        this.lastTimeCollecting = lastTimeCollecting;
    }

    /**
     * No file descriptors are parceled, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public String getAccountNo() {
        return this.accountNo;
    }

    public Double getBalance() {
        return this.balance;
    }

    public int getBankId() {
        return this.bankId;
    }

    public Long getId() {
        return this.id;
    }

    public Long getLastTimeCollecting() {
        return this.lastTimeCollecting;
    }

    public String getPassword() {
        return this.password;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastTimeCollecting(Long lastTimeCollecting) {
        this.lastTimeCollecting = lastTimeCollecting;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * writeDouble and writeLong unbox balance and lastTimeCollecting, so both must be non-null
     * before parceling. Only id tolerates null, through writeValue.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeInt(this.bankId);
        dest.writeString(this.title);
        dest.writeString(this.userId);
        dest.writeString(this.password);
        dest.writeString(this.accountNo);
        dest.writeDouble(this.balance);
        dest.writeLong(this.lastTimeCollecting);
    }
}
