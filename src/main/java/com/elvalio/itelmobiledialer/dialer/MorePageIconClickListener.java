package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

/**
 * Opens the screen of the tapped icon's cell; the cell's tag holds it.
 */
final class MorePageIconClickListener implements View.OnClickListener
{
  final MorePageAdapter adapter;

  MorePageIconClickListener(MorePageAdapter a)
  {
    adapter = a;
  }

  @Override
  public final void onClick(View v)
  {
    MorePageItemHolder holder = (MorePageItemHolder) ((View) v.getParent()).getTag();
    adapter.activity.startActivity(new Intent(adapter.activity, holder.action));
  }
}
