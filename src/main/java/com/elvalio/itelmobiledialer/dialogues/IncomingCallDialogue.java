/*
 * Shows an incoming-call prompt over the lock screen with the caller's contact name or number, and
 * reports the user's answer to the dialer by local broadcast. Accepting opens the call screen and
 * sends acceptcall. Declining, pressing Back, or leaving the prompt without accepting sends
 * rejectcall. A receiver for dialer broadcasts is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.util.AppVisibility;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

public class IncomingCallDialogue extends Activity {

	private String number;
	/**
	 * Holds a reference to this activity and is registered only between onCreate and onDestroy.
	 */
	private BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(this);
	
	private void sendDialerMessage(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialogue_incoming);
		
		setTitle(R.string.app_name);
		
		TextView text = (TextView) findViewById(R.id.msg);
		
		number = getIntent().getStringExtra("phonenumber");
		String contactName = ContactUtil.getContactName(this, number);
		// With no contact match the raw number is shown instead, so the text becomes the
		// incoming-call label, a space, then the number.
		if(contactName == null)
		{
			contactName = number;
		}
		text.setText(getString(R.string.incoming_call_from) + " " + contactName);
		
		Window window = getWindow();
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		
		// These flags let the prompt dismiss the keyguard, show over the lock screen, wake the
		// display, and keep the screen on while the prompt is visible.
		window.addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON 
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		
		// Re-enables the keyguard through a newly created KeyguardLock once the prompt is
		// destroyed.
		KeyguardManager keyguardManager=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
	    KeyguardLock keyguardLock=keyguardManager.newKeyguardLock("MyApp");
	    keyguardLock.reenableKeyguard();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppVisibility.activityResumed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Back counts as declining. Any other key returns false without reaching the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onNo(null);
			consumed = true;
		}

		return consumed;
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		AppVisibility.activityLeft();
		
		// The accepted flag stops a leave that follows onYes from also rejecting the call that was
		// just accepted.
		if(!accepted)
		{
			onNo(null);
		}
	}

	public void onYes(View view) {
		// The call screen is given the number, an incoming marker and a fromDialogue flag, and is
		// launched before the dialer is told to accept.
		Intent intent = new Intent(this, CallFrameGUIActivity.class);
		
		intent.putExtra("from_dialer", "incoming");
		intent.putExtra("number", number);
		intent.putExtra("fromDialogue", true);

		startActivity(intent);
		
		sendDialerMessage("acceptcall", number);
		
		accepted = true;
		
		finish();		
	}
	
	/**
	 * Set only in onYes and read in onUserLeaveHint.
	 */
	private boolean accepted = false;

	public void onNo(View view) {
		sendDialerMessage("rejectcall", number);
		
		finish();
	}
}
