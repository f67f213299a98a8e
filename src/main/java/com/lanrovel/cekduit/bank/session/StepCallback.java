package com.lanrovel.cekduit.bank.session;

/**
 * Result of one step of a bank session.
 */
public interface StepCallback {
    void onStep(int httpStatus);
    void onFailure(RuntimeException e);
}
