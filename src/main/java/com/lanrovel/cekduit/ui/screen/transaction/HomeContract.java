/*
 * Declares no members; scene fragments only hold it and pass it along.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface HomeContract {
}
