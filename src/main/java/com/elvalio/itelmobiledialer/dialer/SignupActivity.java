/*
 * Runs phone sign-up in two stages. First the user enters a number and confirms an SMS or a voice
 * call that delivers the account password. Then the user types that password and activates. The
 * stages differ only in which buttons and texts are visible, switched by resetUi and showPinEntry.
 * One SignupSmsReceiver is registered both locally for the sign-up action and with the system for
 * incoming SMS, and onDestroy removes both registrations. Requests to the dialer and the splash
 * screen go out as local broadcasts.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

public class SignupActivity extends Activity
{
	Button signupButton;
	Button activateButton;
	Button resendButton;
	Button noSmsButton;
	TextView titleText;
	TextView infoText;
	EditText numberField;

	/**
	 * Read by dialogs 1 and 4 when they are built; resetUi clears it.
	 */
	String phoneNumber;
	SharedPreferences preferences;
	/**
	 * Non-null only while shown; the dismiss methods set it back to null.
	 */
	ProgressDialog smsWaitDialog;
	ProgressDialog progressDialog;
	CountDownTimer countDownTimer;
	boolean isPending = false;

	private BroadcastReceiver smsReceiver = new SignupSmsReceiver(this);

	/**
	 * Volatile, so a value set by markSmsReceived on one thread is seen on the others.
	 */
	volatile boolean smsReceived = false;

	void resetUi()
	{
		phoneNumber = "";
		signupButton.setVisibility(View.VISIBLE);
		activateButton.setVisibility(View.INVISIBLE);
		resendButton.setVisibility(View.INVISIBLE);
		noSmsButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.signup_text_1);
		infoText.setText(R.string.signup_info_1);
	}

	/**
	 * Sends one key/value extra on the dialer GUI action as a local broadcast.
	 */
	void sendToDialer(String key, String value)
	{
		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra(key, value);

		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
	}

	final synchronized void restartSipProvider()
	{
		Intent retrieveAccountInfoIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		retrieveAccountInfoIntent.putExtra("restart_sip_provider", "");

		LocalBroadcastManager.getInstance(this).sendBroadcast(retrieveAccountInfoIntent);
	}

	void dismissSmsWaitDialog()
	{
		if (smsWaitDialog != null)
		{
			// Clearing the field afterwards makes a second call do nothing.
			smsWaitDialog.dismiss();
			smsWaitDialog = null;
		}
	}

	void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	void markSmsReceived()
	{
		smsReceived = true;
	}

	void showSmsWaitDialog()
	{
		smsWaitDialog = ProgressDialog.show(this, "", getString(R.string.waiting_for_sms), true);
		// After 60000 ms (60 s) SmsWaitTimeout runs with the dialog created here, so it acts on
		// this instance even if the field has changed since.
		new Handler().postDelayed(new SmsWaitTimeout(this, smsWaitDialog), 60000);
	}

	/**
	 * Switches the screen to entering the received password.
	 */
	void showPinEntry()
	{
		signupButton.setVisibility(View.INVISIBLE);
		activateButton.setVisibility(View.VISIBLE);
		resendButton.setVisibility(View.VISIBLE);
		noSmsButton.setVisibility(View.VISIBLE);
		// Clears the field, so the number typed in the first stage is not taken as the password.
		numberField.setText("");
		titleText.setText(R.string.signup_text_2);
		infoText.setText(R.string.signup_info_2);
	}

	void showProgressDialog()
	{
		progressDialog = ProgressDialog.show(this, "", getString(R.string.singup_in_progress), true);
	}

	void exitApplication()
	{
		// SplashScreen listens on splash_intent, so it receives the exit request; this activity
		// then finishes itself.
		Intent exitIntent = new Intent("splash_intent");
		exitIntent.putExtra("exit", "");

		LocalBroadcastManager.getInstance(this).sendBroadcast(exitIntent);
		finish();
	}

	public void onActivate(View view)
	{
		if (numberField.getText().length() == 0)
		{
			Toast.makeText(this, R.string.empty_password_alert, 2000).show();
		}
		else
		{
			// commit() writes synchronously, so TEMP_PIN is stored before PinActivationTask runs.
			preferences.edit().putString("TEMP_PIN", numberField.getText().toString()).commit();

			new Handler().post(new PinActivationTask(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signup);
		signupButton = (Button) findViewById(R.id.signup);
		activateButton = (Button) findViewById(R.id.signup2);
		resendButton = (Button) findViewById(R.id.resend);
		noSmsButton = (Button) findViewById(R.id.nosms);
		titleText = (TextView) findViewById(R.id.text1);
		infoText = (TextView) findViewById(R.id.text2);
		numberField = (EditText) findViewById(R.id.numberfield);
		// The same preferences file that SplashScreen seeds with the account.
		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);

		resetUi();

		// The same receiver gets local sign-up broadcasts and the system's incoming SMS
		// broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		Display display = getWindowManager().getDefaultDisplay();
		int h;

		// Display.getSize exists from API 13 on; older versions use getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point p = new Point();
			display.getSize(p);
			h = p.y;
		}
		else
		{
			h = display.getHeight();
		}
		// Screens shorter than 480 px, for example 320 px, hide the info bar.
		if(h < 480)
		{
			findViewById(R.id.infobar).setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case 1:
		{
			// The message embeds phoneNumber at creation; callers call removeDialog first, so the
			// dialog is rebuilt with the current number.
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setTitle(R.string.continue_button)
					.setMessage(
							"System will call to " + phoneNumber
									+ " and you will hear your " + getString(R.string.app_name) + " account password through IVR."
									+ " Do you want to continue?")
					.setPositiveButton(R.string.ok_button, new VoiceCallConfirmListener(this))
					.setNegativeButton(R.string.cancel, new VoiceCallCancelListener(this)).create();
		}
		case 4:
		{
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setTitle(R.string.continue_button)
					.setMessage("System will SMS your "+ getString(R.string.app_name) +" account password to " + phoneNumber + ". Do you want to continue?")
					.setPositiveButton(R.string.ok_button, new SmsConfirmListener(this))
					.setNegativeButton(R.string.cancel, new SmsCancelListener(this)).create();
		}
		case 3:
		{
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title)
					.setPositiveButton(R.string.yes_button, new SignupExitListener(this))
					.setNegativeButton(R.string.no_button, null)
					.create();
		}
		}
		// Any other id gets no dialog.
		return null;
	}

	/**
	 * Called when activity instance is destroyed.
	 * Unregisters the broadcast receivers.
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
		// Both registrations made in onCreate are removed here.
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:

			// Back opens the exit confirmation; super is never called, and false is returned for
			// every key.
			showDialog(3);
		}
		return false;
	}

	public void onResend(View view)
	{
		// Returns to the first stage and forgets any earlier SMS.
		smsReceived = false;
		numberField.setText("");
		resetUi();
	}

	public void onSignUp(View view)
	{
		// resetUi clears phoneNumber, which is then read again from the field; resetUi leaves the
		// field's text as it is.
		resetUi();
		phoneNumber = numberField.getText().toString();

		// An empty number is checked first, then dialer readiness; only when both pass is the SMS
		// confirmation shown.
		if (numberField.getText().length() == 0)
		{
			Toast.makeText(this, R.string.empty_number_alert, 2000).show();
		}
		else if(!com.elvalio.itelmobiledialer.util.DialerStatus.isDialerReady())
		{
			Toast.makeText(this, R.string.dialer_not_ready, 2000).show();
		}
		else {
			removeDialog(4);
			showDialog(4);
		}
	}

	public void onVoice(View view)
	{
		// removeDialog forces the voice call dialog to be rebuilt with the current phoneNumber.
		removeDialog(1);
		showDialog(1);

	}
}
