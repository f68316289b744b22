/*
 * Parses the dialog's entry as an integer and passes it, with the row position kept by the
 * listener, to the adapter's updateSigningOrder.
 */
package com.calrenor.adapters2;

import com.calrenor.common.progress.InputCallback;

class OrderInputCallback implements InputCallback {
    final OrderClickListener listener;

    OrderInputCallback(OrderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrderEntered(String pin) {
        listener.adapter.updateSigningOrder(listener.position, Integer.parseInt(pin));
    }
}
