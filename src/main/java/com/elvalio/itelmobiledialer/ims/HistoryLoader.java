/*
 * Runs DatabaseHelper.getHistory off the main thread with the fragment's searchQuery and a row
 * limit of page times pageSize (for example, page 3 and pageSize 20 give 60). It keeps the
 * delivered cursor for redelivery, closes each superseded one and reloads when MESSAGES_URI
 * changes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;

/**
 * Loads the history's pages loaded so far (page * pageSize conversations) for the search query,
 * tells the fragment how many rows arrived, and loads again when the messages change.
 */
final class HistoryLoader extends AsyncTaskLoader<Cursor> {
    final ImsHistoryFragment fragment;
    private Cursor cursor;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    HistoryLoader(ImsHistoryFragment historyFragment, Context context) {
        super(context);
        fragment = historyFragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor result = DatabaseHelper.getInstance(getContext()).getHistory(fragment.searchQuery, fragment.page * fragment.pageSize);
        // getCount makes the cursor run its query here on the background thread, not on the main
        // thread when the list first reads it.
        result.getCount();
        result.setNotificationUri(getContext().getContentResolver(), DatabaseHelper.MESSAGES_URI);
        // On a change of the messages, the observer makes the loader load again if it is started;
        // otherwise it marks the loader for a later reload.
        result.registerContentObserver(observer);
        return result;
    }

    @Override
    public final void deliverResult(Cursor data) {
        Cursor old = cursor;
        cursor = data;
        fragment.itemCount = data.getCount();
        super.deliverResult(data);
        // The old cursor is closed only after the new one is handed on. The identity check keeps
        // onStartLoading's redelivery of the same cursor from closing it.
        if (old != null && old != data) {
            old.close();
        }
    }

    @Override
    protected final void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        } else {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        onStopLoading();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
