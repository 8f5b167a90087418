/*
 * Walks SignupActivity through sign-up against a SipSwitch and a running DialerService: a number
 * is entered and confirmed, and the PIN the switch sends by SMS or call is fed back through
 * SmsRadio or typed in. setUp stores an existing account and a free port in the MobileDialer
 * preferences and opens the switch on that port. tearDown stops the service, waits until the
 * dialer reports not ready and closes the switch, so the next test starts with no dialer running.
 * Other tests cover errors without a service, the SplashScreen operator code dialog and password
 * change.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.settings.SettingsStore;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.itelmobiledialer.util.DialerStatus;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.time.Duration;

import stubs.AppTestRunner;
import stubs.SipSwitch;
import stubs.SmsRadio;
import stubs.Wait;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SignupTest
{
	/**
	 * USER is the account stored at start; NEW is the number being signed up.
	 */
	static final String USER = "15550100100", NEW = "15550100123";
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs;
	SipSwitch sipSwitch;
	ServiceController<DialerService> service;
	SignupActivity signup;

	@Before
	public void setUp() throws Exception
	{
		// A new LocalBroadcastManager for each test, so no receivers carry over.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		int port;
		// Port 0 picks a free UDP port; closing the socket releases it for the switch.
		try (DatagramSocket socket = new DatagramSocket(0))
		{
			port = socket.getLocalPort();
		}
		prefs = app.getSharedPreferences("MobileDialer", 0);
		prefs.edit().putString("username", USER).putString("password", "secret").putString("op_code", "81725")
				.putInt("server_port", port).commit();
		sipSwitch = new SipSwitch(port);
		sipSwitch.addAccount(USER, "secret", 12.5);
	}

	@After
	public void tearDown()
	{
		if (service != null)
			service.destroy();
		// Waiting here keeps the next test from seeing this test's dialer.
		Wait.until(() -> !DialerStatus.isDialerReady());
		sipSwitch.close();
	}

	void startService()
	{
		service = Robolectric.buildService(DialerService.class).create();
		// Callers rely on a registered dialer from here on.
		Wait.until(() -> SignallingState.registered);
	}

	void click(int id)
	{
		signup.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void type(String text)
	{
		((EditText) signup.findViewById(R.id.numberfield)).setText(text);
	}

	static void ok()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void toast(int text)
	{
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	/** Number, dialog 4 OK, sms_ack: the PIN entry; returns the PIN the switch sent by SMS. */
	String reachPinEntry()
	{
		startService();
		signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		type(NEW);
		click(R.id.signup);
		// Confirms the dialog that opens after pressing signup.
		ok();
		Wait.until(() -> signup.findViewById(R.id.signup2).getVisibility() == View.VISIBLE);
		// The prefix is how the switch records the SMS; the rest of that entry is the PIN.
		return last("sms from " + app.getString(R.string.signup_sms_token) + " to " + NEW + ": ");
	}

	/** The PIN in what the switch sent last, once that starts with prefix. */
	String last(String prefix)
	{
		Wait.until(() -> !sipSwitch.sent.isEmpty() && sipSwitch.sent.get(sipSwitch.sent.size() - 1).startsWith(prefix));
		// Everything after the prefix, so a 10-character prefix on a 14-character entry returns
		// the last 4.
		return sipSwitch.sent.get(sipSwitch.sent.size() - 1).substring(prefix.length());
	}

	void assertSignedUpAndRegistered()
	{
		Wait.until(() -> signup.isFinishing());
		toast(R.string.signup_success);
		// The stored username is now NEW, replacing USER.
		assertEquals(NEW, prefs.getString("username", null));
		Wait.until(() -> sipSwitch.contacts.containsKey(NEW) && SignallingState.registered);
	}

	@Test
	public void signUpBySmsRegistersTheNewAccount()
	{
		SmsRadio.deliver(app, app.getString(R.string.signup_sms_token), reachPinEntry());
		assertSignedUpAndRegistered();
	}

	@Test
	public void noSmsEndsTheWaitThenVoiceCallWithTypedPin()
	{
		reachPinEntry();
		Dialog wait = signup.smsWaitDialog;
		// A minute of looper time with no SMS closes the wait dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertFalse(wait.isShowing());
		click(R.id.nosms);
		// Confirming no-SMS makes the switch record a call to NEW carrying the PIN.
		ok();
		type(last("call to " + NEW + ": "));
		click(R.id.signup2);
		assertSignedUpAndRegistered();
	}

	@Test
	public void wrongTypedPinEndsInInvalidPasswordAndResetForm()
	{
		String pin = reachPinEntry();
		// Picks a PIN that cannot be the sent one: 1111 if it was 0000, else 0000.
		type(pin.equals("0000") ? "1111" : "0000");
		click(R.id.signup2);
		// Nine seconds of looper time let the rejection arrive; the form then returns to its first
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		toast(R.string.invalid_password);
		assertEquals(View.VISIBLE, signup.findViewById(R.id.signup).getVisibility());
	}

	@Test
	public void signupErrorsAndExit()
	{
		signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		// Without a service, an empty number is refused first, then a number is refused because
		// the dialer is not ready, and an empty PIN on step two is refused too.
		click(R.id.signup);
		toast(R.string.empty_number_alert);
		type(NEW);
		click(R.id.signup);
		toast(R.string.dialer_not_ready);
		type("");
		click(R.id.signup2);
		toast(R.string.empty_password_alert);
		// Back asks first; confirming finishes the activity.
		signup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ok();
		assertTrue(signup.isFinishing());
	}

	@Test
	public void operatorCodeIsStoredAndUsedAfterRestart()
	{
		// The switch now expects operator code 4242.
		sipSwitch.operatorCode = "4242";
		// Only created, so the code dialog is opened by hand with showDialog.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		startService();
		splash.showDialog(100);
		((EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("4242");
		ok();
		assertEquals("4242", SettingsStore.getInstance(app).getOperatorCode());
		Wait.until(() -> "12.50".equals(SignallingState.balance)); // the stored account, kept by SplashScreen
		// Once the code is accepted, the splash goes on to RootActivity.
		assertEquals(RootActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChange()
	{
		startService();
		// The switch now accepts the changed password for USER.
		sipSwitch.addAccount(USER, "changed", 12.5);
		PasswordChangeDialogue dialogue = Robolectric.buildActivity(PasswordChangeDialogue.class).setup().get();
		EditText oldField = dialogue.findViewById(R.id.old_password), newField = dialogue.findViewById(R.id.new_password);
		oldField.setText("wrong");
		newField.setText("changed");
		dialogue.onChangePassword(null);
		toast(R.string.invalid_password_alert);
		// A rejected old password clears both fields.
		assertEquals("", oldField.getText().toString() + newField.getText());
		// Removing the registration lets the final wait see the dialer register again with the new
		// password.
		sipSwitch.contacts.remove(USER);
		oldField.setText("secret");
		newField.setText("changed");
		dialogue.onChangePassword(null);
		assertTrue(dialogue.isFinishing());
		assertEquals("changed", prefs.getString("password", null));
		Wait.until(() -> sipSwitch.contacts.containsKey(USER));
	}
}
