package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Scroll listener of the IMS history list. Paging needs nothing from it: the adapter asks for the
 * next page when it binds the last row.
 */
public final class ListScrollListener implements AbsListView.OnScrollListener {
    final BaseAdapter adapter;

    public ListScrollListener(BaseAdapter listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
