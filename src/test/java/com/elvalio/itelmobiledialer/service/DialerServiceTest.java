/*
 * Runs DialerService against a SipSwitch on a loopback UDP port and checks digest registration,
 * the balance and rate answers, the failure statuses and dialog requests. setUp stores credentials
 * for the service in the MobileDialer preferences, with a free port as server_port. It also
 * collects the extras of every dialpad-action broadcast into dialpad. Tests create the switch and
 * its account through start before the service, send GUI commands with send, and wait with
 * Wait.until for the service's state or broadcasts. tearDown destroys the service, waits until the
 * switch has dropped the user's contact, then stops the SIP stack.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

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
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.AppTestRunner;
import stubs.SipSwitch;
import stubs.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DialerServiceTest
{
	static final String USER = "15550100100";
	/**
	 * Later broadcasts overwrite earlier values for the same key, so tests read the latest status,
	 * rate or dialog.
	 */
	final Map<String, Object> dialpad = new ConcurrentHashMap<>();
	SharedPreferences preferences;
	SipSwitch sipSwitch;
	ServiceController<DialerService> service;
	int port;

	@Before
	public void setUp() throws Exception
	{
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Binds an ephemeral port only to learn its number, and closes the socket so the switch
		// can bind the same port.
		try (DatagramSocket socket = new DatagramSocket(0))
		{
			port = socket.getLocalPort();
		}
		Context app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences("MobileDialer", 0);
		// op_code 81725 equals SipSwitch's default operatorCode, so operator MESSAGE requests
		// reach operatorRequest.
		preferences.edit().putString("username", USER).putString("password", "secret")
				.putString("op_code", "81725").putInt("server_port", port).commit();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Copies every extra of every broadcast, so the receiver expects each dialpad
				// broadcast to carry extras.
				for (String key : intent.getExtras().keySet())
					dialpad.put(key, intent.getExtras().get(key));
			}
		}, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@After
	public void tearDown()
	{
		// noServerAnswering and the refresh test build no switch, so sipSwitch stays null there.
		if (service != null)
			service.destroy();
		if (sipSwitch != null)
		{
			// The switch removes a contact only on a REGISTER with Expires 0 or without a Contact,
			// so this waits for the service to unregister before the stack stops.
			Wait.until(() -> !sipSwitch.contacts.containsKey(USER));
			sipSwitch.close();
		}
	}

	/**
	 * The password set here is the switch's own; preferences keep "secret", so any other value
	 * makes the digest check fail with 403.
	 */
	void start(String password) throws Exception
	{
		sipSwitch = new SipSwitch(port);
		// With a balance of 12.5, the switch formats it as "12.50".
		sipSwitch.addAccount(USER, password, 12.5);
		service = Robolectric.buildService(DialerService.class).create();
	}

	void send(String key, String value)
	{
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void registersAndShowsBalanceAndRates() throws Exception
	{
		start("secret");
		// The longest matching prefix wins. 44207 matches 4420 at 0.25, so duration is (int)(12.5
		// / 0.25) = 50. 99 matches neither prefix, and the empty answer shows as "undefined".
		sipSwitch.setPrice("44", 0.5);
		sipSwitch.setPrice("4420", 0.25);
		Wait.until(() -> SignallingState.registered);
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		Activity pad = root.getLocalActivityManager().getActivity("dialpad");
		Wait.until(() -> text(pad, R.id.website).equals("Balance: 12.50") && text(pad, R.id.status).equals("Registered"));
		assertEquals("T-Call", text(pad, R.id.operator));
		ImageView icon = root.findViewById(R.id.registration_status);
		assertEquals(R.drawable.active, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(SignallingState.registered && DialerStatus.isDialerReady());
		assertEquals("12.50", SignallingState.balance);
		assertTrue(sipSwitch.contacts.containsKey(USER));

		send("handle_input", "44207");
		Wait.until(() -> "50".equals(dialpad.get("rate")));
		send("handle_input", "99");
		Wait.until(() -> "undefined".equals(dialpad.get("rate")));
	}

	@Test
	public void wrongPasswordThenStartRegistrationWithTheChangedOne() throws Exception
	{
		// The switch expects "changed" while preferences hold "secret", so registration is refused
		// with 403.
		start("changed");
		Wait.until(() -> dialpad.containsKey("status"));
		assertEquals("Not registered: 403 Forbidden", dialpad.get("status"));
		assertEquals(false, dialpad.get("registered"));
		assertFalse(SignallingState.registered);

		// Once preferences hold the switch's password, start_registration registers again with the
		// new one.
		preferences.edit().putString("password", "changed").commit();
		send("start_registration", "");
		Wait.until(() -> SignallingState.registered);
		assertEquals("Registered", dialpad.get("status"));
	}

	@Test
	public void noServerAnswering()
	{
		// Nothing listens on the chosen port, so REGISTER gets no response.
		service = Robolectric.buildService(DialerService.class).create();
		Wait.until(() -> dialpad.containsKey("status"));
		assertEquals("Not registered: no answer from the server", dialpad.get("status"));
		assertFalse(SignallingState.registered);
	}

	@Test
	public void refreshAsksForAMissingNetworkOrOperatorCode()
	{
		service = Robolectric.buildService(DialerService.class).create();
		// With no active network, refresh_account asks for dialog 12; with an empty operator code,
		// it asks for dialog 3.
		shadowOf((ConnectivityManager) service.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send("refresh_account", "");
		Wait.until(() -> Integer.valueOf(12).equals(dialpad.get("dialog")));
		preferences.edit().putString("op_code", "").commit();
		send("refresh_account", "");
		Wait.until(() -> Integer.valueOf(3).equals(dialpad.get("dialog")));
	}
}
