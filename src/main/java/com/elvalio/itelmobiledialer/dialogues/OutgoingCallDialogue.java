/*
 * Asks whether an outgoing call should go through this app. Yes brings the root activity forward
 * and broadcasts a startcall request with the number reduced to digits. No, or Back, clears the
 * service's interception flag and hands the original number to the system call action. Resume and
 * leave events are reported to AppVisibility.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppVisibility;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

public class OutgoingCallDialogue extends Activity
{
	private String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialogue_outgoing);
		
		setTitle(R.string.app_name);
		
		TextView text = (TextView) findViewById(R.id.msg);
		
		number = getIntent().getStringExtra("phonenumber");
		text.setText("Do you want to make this call using " + getString(R.string.app_name));
		
		Window window = getWindow();
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onNo(null);
			consumed = true;
		}

		return consumed;
	}

	public void onYes(View view) {
		Intent intent = new Intent(this, RootActivity.class);
		// SINGLE_TOP reuses the root activity if it is already on top instead of stacking a new
		// instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);

        // Every non-digit is stripped, so "+1 (555) 010-0000" becomes "15550100000".
        String callNumber = number.replaceAll("\\D", "");

        Intent dialpadIntent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        dialpadIntent.putExtra("startcall", callNumber);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dialpadIntent);
		
		finish();
		
	}

	public void onNo(View view) {
		// The interception flag is cleared before the system call action starts, and that action
		// receives the unstripped number.
		DialerService.interceptOutgoingCall = false;

		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.fromParts("tel", number, null));
		startActivity(intent);
	        
		finish();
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
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		AppVisibility.activityLeft();
	}
}
