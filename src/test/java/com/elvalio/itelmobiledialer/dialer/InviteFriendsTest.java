/*
 * Exercises InviteFriendsActivity against a stub contacts provider: listing, search, SMS invites
 * sent through a SipSwitch, e-mail invites as ACTION_SEND intents, and its info bar. setUp clears
 * the broadcast singleton, loads four contacts and waits for the list to fill. Tests then tick row
 * check boxes, press an invite button and answer the dialog that follows, typing into its EditText
 * when nothing was ticked. Row indexes refer to the sorted list, so row 0 is Anna Berg and row 1
 * Brian Andrews.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.*;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import stubs.*;

@RunWith(AppTestRunner.class)
public class InviteFriendsTest {
  InviteFriendsActivity activity;
  ListView list;

  /** r7's LocalBroadcastManager is a static singleton that outlives a test. */
  static void resetBroadcasts() throws Exception {
    // Reflection on the field, then null, so the next getInstance builds a new manager with no
    // receivers left from earlier tests; MorePageTest calls it as well.
    java.lang.reflect.Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
    f.setAccessible(true);
    f.set(null, null);
  }

  @Before public void setUp() throws Exception {
    resetBroadcasts();
    Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
    ContactsProviderStub.addContact("Carl Olsen", new String[] {"+4933"}, "carl@example.com");
    ContactsProviderStub.addContact("Brian Andrews", new String[] {"+4922"}, "brian@example.com");
    ContactsProviderStub.addContact("Anna Berg", new String[] {"+4911", "+4912"}, null);
    // Andy has no number, so only three of the four contacts become rows, sorted by name.
    ContactsProviderStub.addContact("Andy Nonumber", null, "andy@example.com");
    activity = Robolectric.setupActivity(InviteFriendsActivity.class);
    list = activity.findViewById(android.R.id.list);
    Wait.until(() -> list.getChildCount() == 3);
  }

  String name(int i) { return ((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString(); }

  void tick(int i) { ((CheckBox) list.getChildAt(i).findViewById(R.id.invite)).performClick(); }

  AlertDialog press(int button) {
    activity.findViewById(button).performClick();
    // When the press opens no dialog, this still returns the last dialog shown, which may already
    // be closed.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  static void ok(AlertDialog d) {
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Wait.until(() -> true);
  }

  static void typeAndOk(String text) {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(d, "mAlert"), "mView")).setText(text);
    ok(d);
  }

  @Test public void listsNamedContactsWithNumbersAndSearchFilters() {
    assertEquals("Anna Berg Brian Andrews Carl Olsen", name(0) + " " + name(1) + " " + name(2));
    ((EditText) activity.findViewById(R.id.searchText)).setText("an");
    // "an" keeps Anna Berg and Brian Andrews, so matching ignores case; Carl Olsen drops out.
    Wait.until(() -> list.getChildCount() == 2);
    assertEquals("Brian Andrews", name(1));
  }

  @Test public void smsInvitesReachTheSwitch() throws Exception {
    int port;
    // Port 0 gets a free UDP port, released at once for the switch.
    try (java.net.DatagramSocket s = new java.net.DatagramSocket(0)) { port = s.getLocalPort(); }
    SipSwitch sw = new SipSwitch(port);
    sw.addAccount("1001", "pw", 5);
    activity.getSharedPreferences("MobileDialer", 0).edit().putString("username", "1001").putString("password", "pw")
        .putString("op_code", sw.operatorCode).putInt("server_port", sw.port).commit();
    ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
    try {
      // Waits for the dialer to register with the switch before any invite is sent.
      Wait.until(() -> SignallingState.registered);
      tick(0);
      tick(1);
      ok(press(R.id.invite_by_sms));
      Wait.until(() -> sw.sent.size() == 2);
      String text = "Hi, I am using T-Call to make cheap calls. Get T-Call and call me for less!";
      // Only Anna's first number gets a message; the comparison uses sets so the order of the two
      // messages does not matter.
      assertEquals(new HashSet<>(Arrays.asList("sms to +4911: " + text, "sms to +4922: " + text)), new HashSet<>(sw.sent));
      // Ticking the same rows again clears them, so the next press has no one chosen and asks for
      // a number instead.
      tick(0);
      tick(1);
      press(R.id.invite_by_sms);
      typeAndOk("");
      press(R.id.invite_by_sms);
      typeAndOk("+4955");
      // The empty entry sent nothing, so the third message is the one to the typed +4955.
      Wait.until(() -> sw.sent.size() == 3);
      assertEquals("sms to +4955: " + text, sw.sent.get(2));
    } finally {
      service.destroy();
      sw.close();
    }
  }

  @Test public void emailInvitesGoToTheAddressesThereAre() {
    tick(0);
    tick(1);
    ok(press(R.id.invite_by_email));
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    // Of the two ticked, only Brian has an address, so Anna is left out.
    assertArrayEquals(new String[] {"brian@example.com"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    tick(1);
    // With only Anna ticked there is no address: no dialog opens and a toast says so.
    assertFalse(press(R.id.invite_by_email).isShowing());
    assertEquals(activity.getString(R.string.no_email_alert), ShadowToast.getTextOfLatestToast());
    tick(0);
    shadowOf(activity).clickMenuItem(R.id.send_email);
    typeAndOk("");
    // An empty typed address starts nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());
    shadowOf(activity).clickMenuItem(R.id.send_email);
    typeAndOk("dora@example.com");
    assertArrayEquals(new String[] {"dora@example.com"},
        shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
  }

  @Test public void infoBarFollowsTheDialer() {
    Intent status = new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("status", "Registered");
    // putExtra changes the same intent, so the later "Away" send still carries registered true.
    LocalBroadcastManager.getInstance(activity).sendBroadcast(status.putExtra("registered", true));
    Wait.until(() -> true);
    assertEquals("Registered", ((TextView) activity.findViewById(R.id.info)).getText().toString());
    assertEquals(R.drawable.active, MorePageTest.icon(activity));
    // A destroyed screen must not take later status updates.
    var destroyed = Robolectric.buildActivity(InviteFriendsActivity.class).setup().destroy().get();
    LocalBroadcastManager.getInstance(activity).sendBroadcast(status.putExtra("status", "Away"));
    Wait.until(() -> true);
    assertNotEquals("Away", ((TextView) destroyed.findViewById(R.id.info)).getText().toString());
  }
}
