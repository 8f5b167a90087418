/*
 * Handles a click on one IMS history row. It marks that number's messages read in the database and
 * has the adapter redraw so the row reflects it. It then opens SendMessageActivity for the number,
 * whose refresh marks the messages read again.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;

/**
 * Opens the chat of a history row and marks its messages read.
 */
final class HistoryItemClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;
    private final String number;

    HistoryItemClickListener(HistoryAdapter historyAdapter, long messageId, String value) {
        adapter = historyAdapter;
        number = value;
    }

    @Override
    public final void onClick(View view) {
        Context context = adapter.owner.getActivity();
        DatabaseHelper.getInstance(context).markRead(number);
        adapter.notifyDataSetChanged();
        context.startActivity(new Intent(context, SendMessageActivity.class).putExtra("number", number));
    }
}
