/*
 * Told the chosen bank id; HomeFragment then opens that bank's registration screen.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface BankSelectListener {
    void onBankSelected(int bankId);

}
