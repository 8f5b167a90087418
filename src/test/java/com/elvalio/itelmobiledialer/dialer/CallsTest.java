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
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import stubs.*;

/** Calls through the screens and the real engine against the switch stand-in. */
@RunWith(stubs.AppTestRunner.class)
public class CallsTest {
  static final String USER = "15550100100";
  Application app = RuntimeEnvironment.getApplication();
  final List<String> statuses = new ArrayList<>();
  SipSwitch sw;
  ServiceController<DialerService> service;

  @Before public void setUp() throws Exception {
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    int port;
    try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
    app.getSharedPreferences("MobileDialer", 0).edit().putString("username", USER).putString("password", "pw")
        .putString("op_code", "81725").putInt("server_port", port).commit();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { if (i.hasExtra("display_status")) statuses.add(i.getStringExtra("display_status")); }
    }, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    sw = new SipSwitch(port);
    sw.addAccount(USER, "pw", 10);
    service = Robolectric.buildService(DialerService.class).create();
    Wait.until(() -> sw.contacts.containsKey(USER));
  }

  @After public void tearDown() { service.destroy(); sw.close(); }

  <T extends Activity> T open(Class<T> c) {
    Intent[] found = {null};
    Wait.until(() -> {
      for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
        if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
      return found[0] != null;
    });
    return Robolectric.buildActivity(c, found[0]).setup().get();
  }

  String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

  ITelMobileDialerGUI pad() {
    RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
    return (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialpad");
  }

  CallFrameGUIActivity call() {
    ITelMobileDialerGUI pad = pad();
    Wait.until(() -> com.elvalio.itelmobiledialer.signalling.SignallingState.registered);
    pad.preferences.edit().putInt("alwaysask", R.id.always_ask_yes).commit();
    pad.setDialedText("0044207");
    pad.findViewById(R.id.call).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    CallFrameGUIActivity screen = open(CallFrameGUIActivity.class);
    Wait.until(() -> statuses.contains("Connected"));
    return screen;
  }

  @Test public void voipCallRingsConnectsCountsAndEndsFromTheScreen() {
    CallFrameGUIActivity screen = call();
    assertEquals(Arrays.asList("Calling…", "Ringing…", "Connected"), statuses);
    assertEquals("0044207", text(screen, R.id.call_number));
    assertEquals("Connected", text(screen, R.id.call_status));
    assertEquals("INVITE 0044207", sw.calls.log.get(0));
    Wait.until(() -> sw.calls.echoed > 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("00:02", text(screen, R.id.call_duration));
    assertEquals(View.VISIBLE, screen.qualityView.getVisibility());
    assertEquals("Quality: good", text(screen, R.id.quality_text));
    screen.findViewById(R.id.end_call).performClick();
    Wait.until(() -> sw.calls.log.contains("BYE"));
    assertTrue(screen.isFinishing());
  }

  @Test public void inCallControlsThenTheSwitchHangsUp() throws Exception {
    CallFrameGUIActivity screen = call();
    screen.findViewById(R.id.dtmf_pad_button).performClick();
    assertEquals(View.VISIBLE, screen.findViewById(R.id.dtmf_pad).getVisibility());
    assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(screen.dtmfPadButton.getDrawable()).getCreatedFromResId());
    ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.dtmf_pad)).getChildAt(1);
    row.getChildAt(1).performClick();
    Wait.until(() -> sw.calls.log.contains("DTMF 5"));
    screen.findViewById(R.id.dtmf_pad_button).performClick();
    assertEquals(View.GONE, screen.findViewById(R.id.dtmf_pad).getVisibility());

    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
    shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
    screen.findViewById(R.id.bluetooth_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Bluetooth headset on", ShadowToast.getTextOfLatestToast());
    assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn());

    sw.calls.hangUp();
    Wait.until(screen::isFinishing);
    assertEquals("Call ended", statuses.get(statuses.size() - 1));
  }

  @Test public void incomingCallAcceptedCancelledAndDeclined() throws Exception {
    sw.calls.call("0044777", USER);
    IncomingCallDialogue dialogue = open(IncomingCallDialogue.class);
    assertEquals("Incoming call from 0044777", text(dialogue, R.id.msg));
    dialogue.onYes(null);
    CallFrameGUIActivity screen = open(CallFrameGUIActivity.class);
    Wait.until(() -> "Connected".equals(text(screen, R.id.call_status)));
    assertTrue(sw.calls.log.contains("response 200 INVITE"));
    screen.onEndCall(null);
    Wait.until(() -> sw.calls.log.contains("BYE"));

    sw.calls.call("0044777", USER);
    IncomingCallDialogue cancelled = open(IncomingCallDialogue.class);
    sw.calls.cancel();
    Wait.until(cancelled::isFinishing);

    sw.calls.call("0044777", USER);
    open(IncomingCallDialogue.class).onKeyDown(KeyEvent.KEYCODE_BACK, null);
    Wait.until(() -> sw.calls.log.contains("response 603 INVITE"));
  }

  @Test public void phoneCallHeldAndAskedUntilLetThrough() {
    String[] result = {"unset"};
    BroadcastReceiver last = new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { result[0] = getResultData(); }
    };
    Runnable dial = () -> {
      app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, last, null, Activity.RESULT_OK, "0044207", null);
      shadowOf(Looper.getMainLooper()).idle();
    };
    dial.run();
    assertNull(result[0]);
    OutgoingCallDialogue dialogue = open(OutgoingCallDialogue.class);
    dialogue.onNo(null);
    assertEquals("tel:0044207", shadowOf(app).getNextStartedActivity().getDataString());
    dial.run();
    assertEquals("0044207", result[0]);
    dial.run();
    assertNull(result[0]);
    pad();
    open(OutgoingCallDialogue.class).onYes(null);
    open(CallFrameGUIActivity.class).onEndCall(null);
    Wait.until(() -> statuses.contains("Call ended"));
    assertEquals("INVITE 0044207", sw.calls.log.get(0));
  }

  @Test public void qualityCountsSequenceGapsIntoThreeBands() {
    QualityMeter.startMeasuring();
    for (int seq : new int[] {65533, 65534, 1, 0, 4}) QualityMeter.packetReceived(seq);
    assertEquals(4, QualityMeter.getQuality());
    QualityMeter.resetCounters();
    assertEquals(0, QualityMeter.getQuality());
    CallFrameGUIActivity screen = Robolectric.buildActivity(CallFrameGUIActivity.class, new Intent().putExtra("number", "1")).setup().get();
    int[] seqs = {5, 21, 47};
    String[] bands = {"good", "medium", "bad"};
    for (int i = 0; i < 3; i++) {
      QualityMeter.packetReceived(seqs[i]);
      ((CallQualityTimer) screen.qualityTimer).onTick(0);
      assertEquals("Quality: " + bands[i], text(screen, R.id.quality_text));
    }
  }
}
