package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps an info bar current from the dialer's dial-pad broadcasts: the status text and the
 * registration icon.
 */
final class InviteReceiver extends BroadcastReceiver
{
  final InfoBarScreen activity;

  InviteReceiver(InfoBarScreen a)
  {
    activity = a;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (intent.hasExtra("status"))
      activity.postMessage(intent.getStringExtra("status"));
    if (intent.hasExtra("registered"))
      activity.setIconActive(intent.getBooleanExtra("registered", false));
  }
}
