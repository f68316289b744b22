package com.calrenor.common.progress;

/**
 * Receives the text typed in the pin dialog once it is confirmed.
 */
public interface InputCallback {

    void onOrderEntered(String pin);
}
