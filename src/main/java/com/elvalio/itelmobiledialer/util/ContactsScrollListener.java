package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Tracks the list's scroll state. The adapter skips photos while the list flings, so when the
 * fling ends the rows are bound again to show them.
 */
public final class ContactsScrollListener implements AbsListView.OnScrollListener
{
  private final BaseAdapter adapter;
  private int scrollState = SCROLL_STATE_IDLE;

  public ContactsScrollListener(BaseAdapter a)
  {
    adapter = a;
  }

  public int getScrollState()
  {
    return scrollState;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int state)
  {
    boolean flung = scrollState == SCROLL_STATE_FLING;
    scrollState = state;
    if (flung && state != SCROLL_STATE_FLING)
      adapter.notifyDataSetChanged();
  }

  @Override
  public void onScroll(AbsListView view, int first, int visible, int total)
  {
  }
}
