/*
 * Plain holder of one statement line, filled through its setters; every field is null until set.
 */
package com.lanrovel.cekduit.model.bank;

/**
 * One transaction as read from a bank's statement page, before it is stored.
 */
public class BankTransactionData {
    private String date;
    private String description;
    private String type;
    /**
     * Boxed, so an unset amount is null and unboxing it into a double throws.
     */
    private Double amount;

    public String getDate() {
        return this.date;
    }

    public String getDescription() {
        return this.description;
    }

    public String getType() {
        return this.type;
    }

    public Double getAmount() {
        return this.amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
