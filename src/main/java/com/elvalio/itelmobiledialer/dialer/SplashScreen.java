/*
 * First activity of the app. It seeds the shared preferences with an account when none is stored,
 * starts DialerService and shows the splash layout. It registers SplashReceiver on the local
 * splash_intent action, the one SignupActivity.exitApplication sends, and posts a SplashCheckTask
 * to its handler. Dialog 100 asks for a numeric operator code, handled by OperatorCodeListener, or
 * by OperatorCodeCancelListener if it is cancelled. onDestroy unregisters the receiver.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

public class SplashScreen extends Activity
{
	SharedPreferences preferences;
	/**
	 * Created with the activity, so posted tasks run on the main thread.
	 */
	Handler handler = new Handler();
	SplashTask splashTask = new SplashTask(this);
	private SplashCheckTask checkTask;
	BroadcastReceiver splashReceiver= new SplashReceiver(this);

	/**
	 * Asks the dialer to restart its SIP provider through a local broadcast on the dialer GUI
	 * action.
	 */
	final synchronized void restartSipProvider()
	{
		Intent retrieveAccountInfoIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		retrieveAccountInfoIntent.putExtra("restart_sip_provider", "");

		LocalBroadcastManager.getInstance(this).sendBroadcast(retrieveAccountInfoIntent);
	}

	/**
	 * Posts checkTask, which onCreate assigns before the first call.
	 */
	public final void postTask()
	{
		handler.post(checkTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);

		// The built-in account is stored, with commit() before DialerService is started, only while none is.
		if (!preferences.contains("username"))
			preferences.edit().putString("op_code","81725").putString("username","15550100100").putString("password","PASSWORD_PLACEHOLDER").commit();

		// Started after the account check, so the service finds the preferences already filled.
		startService(new Intent(this, DialerService.class));

		setContentView(R.layout.splash);

		// Receives splash_intent broadcasts, including the exit request from SignupActivity.
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));

		checkTask = new SplashCheckTask(this);
		postTask();

	}

	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		AlertDialog operatorNumberDialog = null;

		switch (dialogId)
		{
		case 100:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
			final EditText input = new EditText(this);
			// Number-only input for the operator code.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setHint(R.string.operator_code_hint);

			builder.setPositiveButton(android.R.string.ok, new OperatorCodeListener(this, input));

			builder.setOnCancelListener(new OperatorCodeCancelListener(this));

			operatorNumberDialog = builder.create();
			// The view is set after create(), with 10 px of spacing on each side.
			operatorNumberDialog.setView(input, 10, 10, 10, 10);

		}
		}

		// Any id other than 100 gets null.
		return operatorNumberDialog;
	}

	@Override
	protected void onDestroy()
	{
		// Removes the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// Reports to DialerStatus whenever the user leaves this screen.
		com.elvalio.itelmobiledialer.util.DialerStatus.notifyUserLeaving();

	}
}
