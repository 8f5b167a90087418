/*
 * Runs call scenarios end to end under Robolectric. Each test starts DialerService against a
 * SipSwitch stub on a free local UDP port and waits for registration. It then drives the screens
 * or the switch and checks the recorded display_status broadcasts, the switch's SIP log and the
 * screens' texts. setUp's order matters: the broadcast manager is reset and preferences written
 * before the service is created, because the service reads them as it starts. open waits for a
 * started activity of a given class, route presses a button of the newest dialog, and phoneCall
 * stands in for the phone's own dialer.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.dialogues.*;
import com.elvalio.itelmobiledialer.media.QualityMeter;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import stubs.*;

@org.junit.runner.RunWith(AppTestRunner.class)
public class CallsTest {
  static final String USER = "5550100", NR = "0044207";
  Application app = RuntimeEnvironment.getApplication();
  final List<String> statuses = new ArrayList<>();
  SipSwitch sw;
  ServiceController<DialerService> service;

  @Before public void setUp() throws Exception {
    // Clearing the LocalBroadcastManager singleton gives each test a new manager, so receivers
    // left by an earlier test stop collecting statuses.
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    int port;
    // Binding port 0 makes the system pick a free UDP port. The socket is closed at once, and the
    // port goes to both the switch and the server_port setting.
    try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
    app.getSharedPreferences("MobileDialer", 0).edit().putString("username", USER).putString("password", "pw")
        .putInt("server_port", port).putInt("alwaysask", R.id.always_ask_yes).commit();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      // Only broadcasts carrying display_status are recorded, in order of arrival, so a test can
      // compare the whole sequence.
      @Override public void onReceive(Context c, Intent i) { if (i.hasExtra("display_status")) statuses.add(i.getStringExtra("display_status")); }
    }, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    sw = new SipSwitch(port);
    sw.addAccount(USER, "pw", 10);
    service = Robolectric.buildService(DialerService.class).create();
    // Every test starts with the account registered at the switch.
    Wait.until(() -> SignallingState.registered);
  }

  /**
   * service is null when the test itself has already destroyed it.
   */
  @After public void tearDown() { if (service != null) service.destroy(); sw.close(); }

  <T extends Activity> T open(Class<T> c) {
    Intent[] found = {null};
    // Started activities are taken off the queue until one of class c appears, and those of other
    // classes are dropped on the way.
    Wait.until(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null && new ComponentName(app, c).equals(found[0].getComponent()));
    return Robolectric.buildActivity(c, found[0]).setup().get();
  }

  /**
   * Runs the main looper's pending tasks and returns it, so the caller can also move the clock
   * forward.
   */
  ShadowLooper idle() { var l = shadowOf(Looper.getMainLooper()); l.idle(); return l; }
  String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
  void route(int button) { ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick(); } // dialog 14
  void dialPad() {
    // The dial pad is RootActivity's child activity named "dialpad".
    var pad = (ITelMobileDialerGUI) Robolectric.buildActivity(RootActivity.class).setup().get().getLocalActivityManager().getActivity("dialpad");
    pad.setDialedText(NR);
    pad.findViewById(R.id.call).performClick();
  }

  @Test public void voipCallWithControlsEndedFromScreen() {
    dialPad();
    route(DialogInterface.BUTTON_POSITIVE);
    var screen = open(CallFrameGUIActivity.class);
    Wait.until(() -> "Connected".equals(text(screen, R.id.call_status)));
    // The exact sequence shows that each status is broadcast only once.
    assertEquals(Arrays.asList("Calling…", "Ringing…", "Connected"), statuses);
    assertEquals(NR, text(screen, R.id.call_number));
    Wait.until(() -> sw.calls.echoed > 0);
    // Moving the looper clock forward two seconds is what makes the timer show 00:02.
    idle().idleFor(Duration.ofSeconds(2));
    assertEquals("00:02", text(screen, R.id.call_duration));
    assertEquals("Quality: good", text(screen, R.id.quality_text));

    screen.dtmfPadButton.performClick();
    assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(screen.dtmfPadButton.getDrawable()).getCreatedFromResId());
    ViewGroup pad = screen.findViewById(R.id.dtmf_pad);
    // The keys are laid out in rows of three, so key k sits at row k/3 and column k%3. That makes
    // 6 the '7' at row 2, column 0, 10 the '0' at row 3, column 1, and 11 the '#' at row 3, column
    // 2.
    for (int key : new int[] {6, 10, 11}) MorePageTest.tap(((ViewGroup) pad.getChildAt(key / 3)).getChildAt(key % 3));
    Wait.until(() -> sw.calls.log.containsAll(List.of("DTMF 7", "DTMF 0", "DTMF #")));

    var adapter = BluetoothAdapter.getDefaultAdapter();
    var headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
    // A shadow headset with one connected device is registered as the HEADSET profile proxy, so
    // the Bluetooth button finds a headset to route audio to.
    shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
    screen.findViewById(R.id.bluetooth_button).performClick();
    idle();
    assertEquals("Bluetooth headset on", ShadowToast.getTextOfLatestToast());
    assertTrue(app.getSystemService(AudioManager.class).isBluetoothScoOn());

    screen.findViewById(R.id.end_call).performClick();
    assertTrue(screen.isFinishing());
    Wait.until(() -> sw.calls.log.contains("BYE"));
  }

  @Test public void incomingCallAcceptedHungUpCancelledDeclined() throws Exception {
    // The switch sends an INVITE from 0044777 to the account, which opens the incoming-call
    // dialogue.
    sw.calls.call("0044777", USER);
    var dialogue = open(IncomingCallDialogue.class);
    assertEquals("Incoming call from 0044777", text(dialogue, R.id.msg));
    dialogue.onYes(null);
    var screen = open(CallFrameGUIActivity.class);
    Wait.until(() -> "Connected".equals(text(screen, R.id.call_status)));
    sw.calls.hangUp();
    Wait.until(screen::isFinishing);

    sw.calls.call("0044777", USER);
    var cancelled = open(IncomingCallDialogue.class);
    // A CANCEL from the switch before the call is answered must close the dialogue.
    sw.calls.cancel();
    Wait.until(cancelled::isFinishing);

    sw.calls.call("0044777", USER);
    // Pressing Back on the incoming-call dialogue declines the call, and the switch logs a 603
    // answer.
    open(IncomingCallDialogue.class).onKeyDown(KeyEvent.KEYCODE_BACK, null);
    Wait.until(() -> sw.calls.log.contains("response 603 INVITE"));
  }

  /** The phone's own dialer places a call to NR: the number it goes on with, or null when held. */
  String phoneCall() {
    String[] result = {""};
    // NR is the initial result data of an ordered broadcast. The final receiver reads the data
    // after the app's receiver has run, so null means the call was held. The starting "" tells a
    // held call apart from a receiver that never ran.
    app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { result[0] = getResultData(); }
    }, null, -1, NR, null);
    idle();
    return result[0];
  }

  @Test public void phoneCallsHeldAskedOrLetThrough() {
    // The sequence checks that a call is held and asked about, and that "no" lets exactly the next
    // phone call through. Call-through opens a tel: intent and lets its own phone call through,
    // after which the next call is held again.
    assertNull(phoneCall());
    open(OutgoingCallDialogue.class).onNo(null); // the phone's call goes ahead
    assertEquals(NR, phoneCall());

    dialPad();
    route(DialogInterface.BUTTON_NEGATIVE); // call-through
    assertEquals("tel:" + NR, shadowOf(app).getNextStartedActivity().getDataString());
    assertEquals(NR, phoneCall());
    assertNull(phoneCall());
    open(OutgoingCallDialogue.class).onYes(null);
    idle();
    route(DialogInterface.BUTTON_POSITIVE);
    open(CallFrameGUIActivity.class).onEndCall(null);
    Wait.until(() -> sw.calls.log.contains("INVITE " + NR));
  }

  @Test public void exitMidCallEndsItAndLetsPhoneCallsPass() {
    dialPad();
    route(DialogInterface.BUTTON_POSITIVE);
    Wait.until(() -> sw.calls.echoed > 0);
    service.destroy(); // exit
    service = null;
    Wait.until(() -> sw.calls.log.contains("BYE"));
    // Once the service is gone the dialer is no longer ready, so the phone's calls pass untouched.
    assertEquals(NR, phoneCall());
  }

  @Test public void qualityCountsSequenceGapsIntoThreeBands() {
    QualityMeter.startMeasuring();
    // The sequence numbers wrap past 65535, and the jumps from 65534 to 1 and from 0 to 4 each
    // skip two numbers, which matches the asserted 4.
    for (int seq : new int[] {65533, 65534, 1, 0, 4}) QualityMeter.packetReceived(seq);
    assertEquals(4, QualityMeter.getQuality());
    QualityMeter.resetCounters();
    var screen = Robolectric.buildActivity(CallFrameGUIActivity.class, new Intent()).setup().get();
    String[] bands = {"good", "medium", "bad"};
    for (int i = 0; i < 3; i++) {
      QualityMeter.packetReceived(new int[] {5, 21, 47}[i]); // 0, 15, 25 lost
      // The quality timer's tick is called directly instead of waiting for it to fire.
      screen.qualityTimer.onTick(0);
      assertEquals("Quality: " + bands[i], text(screen, R.id.quality_text));
    }
    // the call-end text, as another String, closes the screen
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra("display_status", new String(app.getString(R.string.call_end))));
    idle();
    assertTrue(screen.isFinishing());
  }
}
