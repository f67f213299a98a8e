package com.lanrovel.cekduit.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats amounts as rupiah: dots group the thousands and a comma marks the decimals, e.g.
 * 1750.5 becomes "Rp 1.750,50".
 */
public class CurrencyFormatter {

    public static String formatRupiah(Double amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        symbols.setMinusSign('-');
        return "Rp " + new DecimalFormat("#,##0.00", symbols).format(amount);
    }
}
