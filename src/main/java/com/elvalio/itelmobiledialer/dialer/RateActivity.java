/*
 * Shows an info text and a registration icon kept in step with the dial-pad broadcasts. A receiver
 * built on this activity is registered for the dial-pad filter in onCreate and removed in
 * onDestroy. postMessage and setIconActive do not touch views directly; they post runnables on a
 * Handler, so updates run on the thread that created it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * The rate screen: the info bar (info text and registration icon), kept current from the dial-pad broadcasts.
 */
public class RateActivity extends Activity implements InfoBarScreen
{
  private Handler handler;
  private BroadcastReceiver dialpadReceiver = new InviteReceiver(this);

  public final void postMessage(String message)
  {
    handler.post(new InfoTextUpdater(this, message));
  }

  public final void setIconActive(boolean active)
  {
    handler.post(new RateStatusIconSetter(this, active ? R.drawable.active : R.drawable.inactive));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rate);
    // The handler must exist before the receiver is registered and before the posts below, because
    // postMessage and setIconActive dereference it.
    handler = new Handler();
    LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    // Seeds the bar with the last dialed number and the current registration state, so it is not
    // blank until the next broadcast.
    postMessage(ITelMobileDialerGUI.dialedNumber);
    setIconActive(SignallingState.registered);
  }

  @Override
  protected void onDestroy()
  {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
    super.onDestroy();
  }
}
