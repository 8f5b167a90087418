/*
 * Drives the dial pad inside a RootActivity under Robolectric and checks what it shows, which
 * dialogs and activities it opens and which extras it broadcasts to the engine. setUp clears the
 * shared LocalBroadcastManager and registers a receiver that copies every extra sent on the
 * engine-bound action into the sent map. It then builds RootActivity and takes the pad it hosts
 * under the "dialpad" id. Helpers click views or press keys and then run the main looper, so each
 * assertion sees the pad after its posted work; answer plays the engine's side by broadcasting on
 * the pad's own action.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.*;
import com.elvalio.itelmobiledialer.dialogues.CallRoutingDialogue;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.settings.SettingsStore;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import stubs.*;

/** The dial pad as RootActivity hosts it; what goes to the engine is recorded. */
@RunWith(AppTestRunner.class)
public class DialPadTest {
  RootActivity root;
  ITelMobileDialerGUI pad;
  /**
   * Extras from every engine-bound broadcast of the test, merged by key, so a later broadcast with
   * the same key replaces the earlier value.
   */
  final Map<String, Object> sent = new HashMap<>();
  Context app = RuntimeEnvironment.getApplication();
  ShadowApplication shadowApp = shadowOf((android.app.Application) app);

  @Before public void setUp() {
    // Nulling the singleton makes getInstance build a fresh manager, so receivers registered by
    // earlier tests are gone.
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { for (String k : i.getExtras().keySet()) sent.put(k, i.getExtras().get(k)); }
    }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    root = Robolectric.buildActivity(RootActivity.class).setup().get();
    pad = (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialpad");
    // Runs work the pad posted while starting, before any test touches it.
    idle();
  }

  void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  void click(int id) { pad.findViewById(id).performClick(); idle(); }
  void key(int code) { pad.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)); idle(); }
  AlertDialog dlg() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
  void yes() { dlg().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }
  String text(int id) { return ((TextView) pad.findViewById(id)).getText().toString(); }
  /**
   * Sets the action on i itself, so the caller's intent is changed and then sent to the pad as the
   * engine's reply.
   */
  void answer(Intent i) { LocalBroadcastManager.getInstance(app).sendBroadcast(i.setAction("com.elvalio.dialer.dialpad_intent_filter")); idle(); }

  @Test public void keysToneDeleteLongPress() {
    ShadowToneGenerator.reset();
    // Six taps plus the hardware 7 give "0044207"; each of the seven digits, tapped or keyed,
    // plays one tone.
    for (int id : new int[] {R.id.button_0, R.id.button_0, R.id.button_4, R.id.button_4, R.id.button_2, R.id.button_0}) click(id);
    key(KeyEvent.KEYCODE_7);
    assertEquals("0044207", text(R.id.number));
    assertEquals(7, ShadowToneGenerator.getPlayedTones().size());
    // A short press removes only the last digit, 0044207 to 004420; the long press below empties
    // the field.
    click(R.id.delete);
    assertEquals("004420", text(R.id.number));
    pad.findViewById(R.id.delete).performLongClick();
    assertEquals("", text(R.id.number));
  }

  @Test public void backAsksThenExits() {
    key(KeyEvent.KEYCODE_BACK);
    // The first back press only asks; confirming sends "exit", stops a service and finishes the
    // root activity.
    yes();
    assertNotNull(sent.get("exit"));
    assertNotNull(shadowApp.getNextStoppedService());
    assertTrue(root.isFinishing());
  }

  @Test public void switchRateAndRateRules() throws Exception {
    // Binding port 0 gets a free UDP port; closing the socket frees it for the SipSwitch and the
    // dialer.
    java.net.DatagramSocket s = new java.net.DatagramSocket(0);
    int port = s.getLocalPort();
    s.close();
    pad.preferences.edit().putString("username", "u1").putString("password", "pw").putString("op_code", "81725").putInt("server_port", port).commit();
    SignallingState.balance = "";
    SipSwitch sw = new SipSwitch(port);
    sw.addAccount("u1", "pw", 12.5);
    sw.setPrice("0044", 0.25);
    DialerService service = Robolectric.buildService(DialerService.class).create().get();
    try {
      Wait.until(() -> "12.50".equals(SignallingState.balance));
      for (char c : "0044207".toCharArray()) key(KeyEvent.KEYCODE_0 + c - '0');
      // Duration is balance over rate: 12.50 at 0.25 per unit for the 0044 prefix gives 50.
      Wait.until(() -> text(R.id.duration).equals("Duration: 50"));
      assertEquals("Rate: 0.25", text(R.id.rate));
    } finally {
      service.onDestroy();
      sw.close();
    }
    // After the service is gone the pad still takes rate replies; a rate that is not a number
    // shows as 0.0, and "undefined" blanks both rate and duration.
    answer(new Intent().putExtra("rate", "abc")); // unparsable
    assertEquals("Rate: 0.0", text(R.id.rate));
    answer(new Intent().putExtra("rate", "undefined"));
    assertEquals("", text(R.id.rate) + text(R.id.duration));
  }

  @Test public void placeCallRules() {
    pad.preferences.edit().putString("op_code", "81725").putInt("alwaysask", R.id.always_ask_yes).commit();
    // 23 digits are refused with a toast; an empty number instead gets the operator code put into
    // the field rather than a call.
    pad.setDialedText("12345678901234567890123");
    click(R.id.call);
    assertEquals(pad.getString(R.string.dialed_number_too_long), ShadowToast.getTextOfLatestToast());
    pad.setDialedText("");
    click(R.id.call);
    assertEquals("81725", text(R.id.number));
    pad.setDialedText("442071234");
    // With always-ask set, a registered dialer shows the routing question; unregistered, the
    // number goes straight to the engine as "startcall".
    SignallingState.registered = true;
    click(R.id.call);
    assertEquals(pad.getString(R.string.call_routing_message), shadowOf(dlg()).getMessage().toString());
    SignallingState.registered = false;
    click(R.id.call);
    assertEquals("442071234", sent.get("startcall"));
  }

  @Test public void callRoutingScreenChoosesVoipOrDialog14() {
    SignallingState.registered = true;
    // The first pass answers no, which leads to a plain call; the second answers yes, which brings
    // the routing dialog on the next call. The screen opens with no checked and closes on either
    // choice.
    for (int choice : new int[] {R.id.always_ask_no, R.id.always_ask_yes}) {
      pad.setDialedText("442071234");
      CallRoutingDialogue screen = Robolectric.setupActivity(CallRoutingDialogue.class);
      assertTrue(((RadioButton) screen.findViewById(R.id.always_ask_no)).isChecked());
      screen.findViewById(choice).performClick();
      assertTrue(screen.isFinishing());
      click(R.id.call);
    }
    // startcall comes from the first pass and the dialog from the second.
    assertEquals("442071234", sent.get("startcall"));
    assertEquals(pad.getString(R.string.call_routing_message), shadowOf(dlg()).getMessage().toString());
  }

  @Test public void contactsAndResults() {
    pad.setDialedText("0044207");
    click(R.id.contact);
    Intent in = shadowApp.getNextStartedActivity();
    // The contact button opens insert-or-edit with the dialed digits as the phone extra.
    assertEquals(Intent.ACTION_INSERT_OR_EDIT + "0044207", in.getAction() + in.getStringExtra(ContactsContract.Intents.Insert.PHONE));

    Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
    long two = ContactsProviderStub.addContact("Ann", new String[] {"+44 20 1", "020 2"}, null);
    pick(ContactsProviderStub.addContact("Bob", new String[] {"+1 (555) 010"}, null));
    // A single number is dialed with its signs and spaces stripped: "+1 (555) 010" becomes
    // 1555010.
    assertEquals("1555010", text(R.id.number));
    pick(ContactsProviderStub.addContact("Cy", null, null));
    assertEquals(pad.getString(R.string.no_number_found), ShadowToast.getTextOfLatestToast());
    // Two numbers bring a chooser titled with the contact's name; item 1, "020 2", is called as
    // 0202.
    pick(two);
    ShadowAlertDialog choice = shadowOf(dlg());
    assertEquals("Ann", choice.getTitle().toString());
    assertEquals(Arrays.asList("+44 20 1", "020 2"), Arrays.asList(choice.getItems()));
    choice.clickOnItem(1);
    idle();
    assertEquals("0202", sent.get("startcall"));

    // Request code 2 with RESULT_OK (-1) puts the returned number into the field; request 1 with
    // an empty username asks to sign up and, on yes, opens SignupActivity.
    pad.onActivityResult(2, -1, new Intent().putExtra("number", "777"));
    assertEquals("777", text(R.id.number));
    pad.preferences.edit().putString("username", "").commit();
    pad.onActivityResult(1, 0, null);
    yes();
    assertEquals(SignupActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
  }

  void pick(long id) {
    // Request code 0 with RESULT_OK and a contact URI is how a picked contact comes back.
    pad.onActivityResult(0, -1, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
  }

  @Test public void engineDialogs12And3() {
    // Dialog 12 offers wireless settings; dialog 3 asks for an operator code, stores it and sends
    // restart_sip_provider.
    answer(new Intent().putExtra("dialog", 12));
    yes();
    assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowApp.getNextStartedActivity().getAction());
    answer(new Intent().putExtra("dialog", 3));
    ((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(dlg(), "mAlert"), "mView")).setText("4242");
    yes();
    assertEquals("4242", SettingsStore.getInstance(app).getOperatorCode());
    assertNotNull(sent.get("restart_sip_provider"));
  }
}
