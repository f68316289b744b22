/*
 * Opens the PIN-style input dialog, prefilled with the row's current order text, when a
 * custom-order row is tapped. It keeps the adapter and position so the entered value reaches that
 * recipient.
 */
package com.calrenor.adapters2;

import android.view.View;

import com.calrenor.common.util.DialogHelper;

class OrderClickListener implements View.OnClickListener {
    final RecipientListAdapter2 adapter;
    final RecipientListAdapter2.RecipientViewHolder holder;
    final int position;

    OrderClickListener(RecipientListAdapter2 adapter, RecipientListAdapter2.RecipientViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showPinDialog(adapter.activity, holder.orderView.getText().toString(), new OrderInputCallback(this));
    }
}
