/*
 * Accepts a ResultCallback; scene fragments receive one and pass it down.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface ResultRegistrar {
    void register(ResultCallback resultCallback);
}
