/*
 * Covers instant messages and presence: a chat through SendMessageActivity, the history list in
 * MessagesActivity and the busy note of its presence fragment. startEngine stores an account,
 * opens a SipSwitch on a free port and starts DialerService, returning once the dialer is
 * registered and the switch lists it; tearDown destroys what was started. The history test needs
 * no engine and fills the messages table of DatabaseHelper directly. Fragments are reached by id
 * through the support fragment manager, and list rows are built with the adapter's getView.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;

import stubs.AppTestRunner;
import stubs.SipSwitch;
import stubs.Wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MessagesTest {
	static final String USER = "15550100100", PEER = "5551234";
	final Context app = RuntimeEnvironment.getApplication();
	SipSwitch sipSwitch;
	ServiceController<DialerService> service;

	@Before
	public void setUp() {
		// Fresh LocalBroadcastManager per test, so no receivers carry over.
		ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
	}

	@After
	public void tearDown() {
		if (service != null) service.destroy();
		if (sipSwitch != null) sipSwitch.close();
	}

	void startEngine() throws Exception {
		int port;
		try (DatagramSocket socket = new DatagramSocket(0)) { port = socket.getLocalPort(); }
		app.getSharedPreferences("MobileDialer", 0).edit().putString("username", USER).putString("password", "pw")
				.putString("op_code", "81725").putInt("server_port", port).commit();
		sipSwitch = new SipSwitch(port);
		sipSwitch.addAccount(USER, "pw", 5);
		service = Robolectric.buildService(DialerService.class).create();
		// Both conditions: the dialer's own flag and the switch holding the account's contact.
		Wait.until(() -> SignallingState.registered && sipSwitch.contacts.containsKey(USER));
	}

	static View history(MessagesActivity activity) {
		// Root view of the history fragment, which holds the list and the search field.
		return activity.getSupportFragmentManager().findFragmentById(R.id.history_fragment).getView();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void imsExchangeShowsInChatAndAsOneHistoryRowWithBadge() throws Exception {
		startEngine();
		// The chat is opened for PEER through the number extra.
		ActivityController<SendMessageActivity> controller = Robolectric.buildActivity(SendMessageActivity.class,
				new Intent(app, SendMessageActivity.class).putExtra("number", PEER)).setup();
		SendMessageActivity chat = controller.get();
		((EditText) chat.findViewById(R.id.message_text)).setText("hello");
		chat.findViewById(R.id.send_button).performClick();
		// The switch records an IM as "sender to receiver: text".
		Wait.until(() -> sipSwitch.ims.contains(USER + " to " + PEER + ": hello"));
		sipSwitch.sendIms(PEER, USER, "hi back");
		ListView messages = chat.findViewById(R.id.messages);
		Wait.until(() -> messages.getCount() == 2);
		// Row 1 holds the reply, after the sent "hello" at row 0.
		assertEquals("hi back", text(messages.getAdapter().getView(1, null, messages), android.R.id.text1));
		// With the chat gone, the next incoming message is stored unread.
		controller.pause().stop().destroy();
		sipSwitch.sendIms(PEER, USER, "are you there");
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		Wait.until(() -> db.getUnreadMessageCount(PEER) == 1);

		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = history(activity).findViewById(R.id.ims_history);
		// One row per peer, not per message.
		Wait.until(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(PEER, text(row, R.id.pcl_name));
		// The row shows the last message in the pcl_duration field and the unread count in the
		// badge.
		assertEquals("are you there", text(row, R.id.pcl_duration));
		assertEquals("1", text(row, R.id.notification));
		sipSwitch.sendIms(PEER, USER, "x");
		// A new message replaces the row's text in place.
		Wait.until(() -> "x".equals(text(list.getAdapter().getView(0, null, list), R.id.pcl_duration)));
		row.findViewById(R.id.pcl_content).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PEER, started.getStringExtra("number"));
		// After the chat is opened from the row, the badge is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.notification).getVisibility());
	}

	@Test
	public void historyPagesToTheEndWithDateHeadersAndSearch() {
		// 86400000 ms is one day.
		long now = System.currentTimeMillis(), day = 86400000L;
		for (int i = 0; i < 60; i++) {
			ContentValues values = new ContentValues();
			values.put("number", "555" + i);
			values.put("messagecontent", "text " + i);
			values.put("messagetype", 1);
			// Messages 0 to 56 are today and 57 to 59 yesterday; subtracting i ms gives each a
			// distinct time, newest for i = 0.
			values.put("date", i < 57 ? now - i : now - day - i);
			values.put("read", 1);
			DatabaseHelper.getInstance(app).getWritableDatabase().insert("messages", null, values);
		}
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = history(activity).findViewById(R.id.ims_history);
		ImsHistoryFragment fragment = (ImsHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.history_fragment);
		// The first page is 50 rows; asking for the view of its last row loads the next page, here
		// the remaining 10.
		Wait.until(() -> list.getCount() == 50);
		list.getAdapter().getView(49, null, list);
		Wait.until(() -> list.getCount() == 60);
		list.getAdapter().getView(59, null, list);
		// Asking for row 59 finds nothing more, which sets noMoreData.
		Wait.until(() -> fragment.noMoreData);
		assertEquals(60, list.getCount());

		assertEquals("Today", text(list.getAdapter().getView(0, null, list), R.id.pcl_header));
		// Row 1 falls on the same day as row 0, so its header is hidden; row 57 is the first of
		// yesterday.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.header).getVisibility());
		assertEquals("Yesterday", text(list.getAdapter().getView(57, null, list), R.id.pcl_header));

		((EditText) history(activity).findViewById(R.id.searchText)).setText("text 42");
		// "text 42" matches only message 42 of the 60.
		Wait.until(() -> list.getCount() == 1);
	}

	@Test
	public void busyWithANoteIsStoredAndPublished() throws Exception {
		startEngine();
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		View presence = activity.getSupportFragmentManager().findFragmentById(R.id.presence_fragment).getView();
		// The busy check box changes the shown state.
		presence.findViewById(R.id.ims_status_busy_chek).performClick();
		assertEquals("Busy", text(presence, R.id.ims_status_current_state));
		presence.findViewById(R.id.ims_status_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("In a meeting");
		// The positive button publishes the note and the busy status to the switch.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> sipSwitch.presence.containsKey(USER) && "In a meeting".equals(sipSwitch.presence.get(USER).get("note")));
		assertEquals("busy", sipSwitch.presence.get(USER).get("status"));

		presence.findViewById(R.id.ims_status_layout).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Other");
		// The negative button discards "Other"; the note stays "In a meeting", both on screen and
		// in the presence_note preference.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("In a meeting", text(presence, R.id.ims_status_textview));
		assertEquals("In a meeting", app.getSharedPreferences("MobileDialer", 0).getString("presence_note", null));
	}
}
