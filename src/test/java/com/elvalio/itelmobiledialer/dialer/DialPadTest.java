package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.settings.SettingsStore;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import stubs.ContactsProviderStub;

/** The dial pad as RootActivity hosts it; the engine is a receiver recording what it is sent. */
@RunWith(stubs.AppTestRunner.class)
public class DialPadTest {
  RootActivity root;
  ITelMobileDialerGUI pad;
  final List<Intent> sent = new ArrayList<>();
  Context app = RuntimeEnvironment.getApplication();

  @Before public void setUp() {
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { sent.add(i); }
    }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    root = Robolectric.buildActivity(RootActivity.class).setup().get();
    pad = (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialpad");
    idle();
  }

  void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  void click(int id) { pad.findViewById(id).performClick(); idle(); }
  String text(int id) { return ((TextView) pad.findViewById(id)).getText().toString(); }
  String lastSent(String key) {
    for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i).hasExtra(key)) return sent.get(i).getStringExtra(key);
    return null;
  }
  void answer(String key, Object value) {
    Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter");
    if (value instanceof Integer) i.putExtra(key, (Integer) value); else i.putExtra(key, (String) value);
    LocalBroadcastManager.getInstance(app).sendBroadcast(i);
    idle();
  }
  AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

  @Test public void keysTypeWithTonesDeleteAndLongPressClears() {
    assertSame(root, pad.getParent());
    ShadowToneGenerator.reset();
    for (int id : new int[] {R.id.button_0, R.id.button_0, R.id.button_4, R.id.button_4, R.id.button_2, R.id.button_0}) click(id);
    pad.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
    assertEquals("0044207", text(R.id.number));
    assertEquals(7, ShadowToneGenerator.getPlayedTones().size());
    assertEquals(7, ShadowToneGenerator.getPlayedTones().get(6).type());
    assertEquals("0044207", lastSent("handle_input"));
    click(R.id.delete);
    assertEquals("004420", text(R.id.number));
    pad.findViewById(R.id.delete).performLongClick();
    assertEquals("", text(R.id.number));
  }

  @Test public void backAsksAndYesExitsTheApp() {
    pad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertNotNull(lastSent("exit"));
    assertNotNull(shadowOf((android.app.Application) app).getNextStoppedService());
    assertTrue(root.isFinishing());
  }

  @Test public void rateFromTheEngineAnswer() {
    SignallingState.balance = "5";
    click(R.id.button_4);
    answer("rate", "3");
    assertEquals("Rate: 1.67", text(R.id.rate));
    assertEquals("Duration: 3", text(R.id.duration));
    answer("rate", "abc");
    assertEquals("Rate: 0.0", text(R.id.rate));
    answer("rate", "undefined");
    assertEquals("", text(R.id.rate));
    assertEquals("", text(R.id.duration));
  }

  @Test public void placeCallRules() {
    pad.setDialedText("12345678901234567890123");
    click(R.id.call);
    assertEquals(pad.getString(R.string.dialed_number_too_long), ShadowToast.getTextOfLatestToast());
    pad.setDialedText("");
    click(R.id.call);
    assertEquals(SettingsStore.getInstance(app).getOperatorCode(), text(R.id.number));
    pad.setDialedText("442071234");
    SignallingState.registered = true;
    pad.preferences.edit().putInt("alwaysask", R.id.always_ask_yes).commit();
    click(R.id.call);
    assertEquals(pad.getString(R.string.call_routing_message), shadowOf(dialog()).getMessage().toString());
    SignallingState.registered = false;
    click(R.id.call);
    assertEquals("442071234", lastSent("startcall"));
    assertEquals("", text(R.id.number));
  }

  @Test public void contactsAndActivityResults() {
    ShadowApplication shadowApp = shadowOf((android.app.Application) app);
    pad.setDialedText("0044207");
    click(R.id.contact);
    Intent insert = shadowApp.getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
    assertEquals("0044207", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

    Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
    long two = ContactsProviderStub.addContact("Ann", new String[] {"+44 20 1", "020 2"}, null);
    long one = ContactsProviderStub.addContact("Bob", new String[] {"+1 (555) 010"}, null);
    long none = ContactsProviderStub.addContact("Cy", null, null);
    pick(one);
    assertEquals("1555010", text(R.id.number));
    pick(none);
    assertEquals(pad.getString(R.string.no_number_found), ShadowToast.getTextOfLatestToast());
    pick(two);
    ShadowAlertDialog choice = shadowOf(dialog());
    assertEquals("Ann", choice.getTitle().toString());
    assertEquals(Arrays.asList("+44 20 1", "020 2"), Arrays.asList(choice.getItems()));
    choice.clickOnItem(1);
    idle();
    assertEquals("0202", lastSent("startcall"));

    pad.onActivityResult(2, android.app.Activity.RESULT_OK, new Intent().putExtra("number", "777"));
    assertEquals("777", text(R.id.number));
    pad.preferences.edit().putString("username", "").commit();
    pad.onActivityResult(1, android.app.Activity.RESULT_CANCELED, null);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(SignupActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
  }

  void pick(long id) {
    pad.onActivityResult(0, android.app.Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id)));
    idle();
  }

  @Test public void engineDialogsNoNetworkAndOperatorCode() {
    answer("dialog", 12);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
        shadowOf((android.app.Application) app).getNextStartedActivity().getAction());
    answer("dialog", 3);
    AlertDialog code = dialog();
    ((EditText) shadowOf(code).getView()).setText("4242");
    code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("4242", SettingsStore.getInstance(app).getOperatorCode());
    assertNotNull(lastSent("restart_sip_provider"));
  }
}
