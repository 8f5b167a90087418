package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * Swaps the registration status background. Run it on the UI thread, where Android views must be
 * changed.
 */
final class RegistrationStatusUpdater implements Runnable
{
  final InviteFriendsActivity activity;
  private final int backgroundResId;

  RegistrationStatusUpdater(InviteFriendsActivity a, int resId)
  {
    activity = a;
    backgroundResId = resId;
  }

  @Override
  public final void run()
  {
    ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(backgroundResId);
  }
}
