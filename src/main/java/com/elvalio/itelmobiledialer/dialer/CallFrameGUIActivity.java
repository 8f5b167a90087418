/*
 * Runs the screen of one call. onCreate shows the contact name for the number extra, or the number
 * itself, and sets the first status. It then registers CallStatusReceiver for the engine's
 * broadcasts and replays SignallingState.callStatus into it. Commands go back through
 * sendDialerMessage as local broadcasts carrying an endcall or dtmf extra. The quality timer and
 * the receiver live from onCreate to onDestroy, and closeCallFrame also cancels the timer before
 * finishing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.OnPanelClosedListener;
import com.elvalio.itelmobiledialer.customview.OnPanelOpenedListener;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * The call screen: number, status, duration and quality of the call, the DTMF pad, Bluetooth and
 * end. The engine reports on com.elvalio.dialer.broadcastfromdialer (CallStatusReceiver).
 */
public class CallFrameGUIActivity extends Activity {

	ImageView dtmfPadButton;
	TextView qualityText;
	View qualityIcon;
	View qualityView;
	CountDownTimer qualityTimer;
	TextView durationText;
	TextView statusText;

	BluetoothHeadset bluetoothHeadset;
	BluetoothAdapter bluetoothAdapter;
	int connectedHeadsetCount;

	private View dtmfPad;
	private View bluetoothButton;
	private final OnPanelOpenedListener panelOpenedListener = new DtmfPadCloseListener(this);
	private final OnPanelClosedListener panelClosedListener = new DtmfPadOpenListener(this);
	private final BroadcastReceiver callStatusReceiver = new CallStatusReceiver(this);

	/**
	 * Each message carries a single key and value, such as "dtmf" with "5".
	 */
	void sendDialerMessage(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callframe);

		statusText = (TextView) findViewById(R.id.call_status);
		durationText = (TextView) findViewById(R.id.call_duration);
		qualityView = findViewById(R.id.quality_view);
		qualityIcon = findViewById(R.id.quality_icon);
		qualityText = (TextView) findViewById(R.id.quality_text);
		dtmfPadButton = (ImageView) findViewById(R.id.dtmf_pad_button);
		dtmfPad = findViewById(R.id.dtmf_pad);
		bluetoothButton = findViewById(R.id.bluetooth_button);
		qualityTimer = new CallQualityTimer(this);

		String number = getIntent().getStringExtra("number");
		String name = ContactUtil.getContactName(this, number);
		((TextView) findViewById(R.id.call_number)).setText(name != null ? name : number);
		// The status starts as connecting only when from_dialer is "incoming"; any other value, or
		// no extra, shows calling.
		statusText.setText("incoming".equals(getIntent().getStringExtra("from_dialer")) ? R.string.connecting : R.string.calling);

		LocalBroadcastManager.getInstance(this).registerReceiver(callStatusReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		// The call may have gone on before the screen showed: its last status is replayed.
		String status = SignallingState.callStatus;
		if (status != null)
			callStatusReceiver.onReceive(this, new Intent().putExtra("display_status", status));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops its ticks from reaching the views of a destroyed screen.
		qualityTimer.cancel();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callStatusReceiver);
	}

	/** While a call lasts, Back keeps the call screen: End call or the far end closes it. */
	@Override
	public void onBackPressed() {
		if (SignallingState.callStatus == null)
			super.onBackPressed();
	}

	void onCallConnected() {
		// From connection on, the hardware volume keys change the voice-call stream instead of the
		// default stream.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}

	void closeCallFrame() {
		qualityTimer.cancel();
		finish();
	}

	void onBluetoothUnavailable() {
		// Enables the Bluetooth button again so that another attempt can be made.
		bluetoothButton.setEnabled(true);
	}

	public void onEndCall(View view) {
		// The end request is sent before the screen closes, and the screen does not wait for an
		// answer.
		sendDialerMessage("endcall", "");
		closeCallFrame();
	}

	public void onDtmfPad(View view) {
		// Each tap toggles the pad: hiding it calls panelClosedListener, and showing it calls
		// panelOpenedListener.
		if (dtmfPad.getVisibility() == View.VISIBLE) {
			dtmfPad.setVisibility(View.GONE);
			panelClosedListener.onPanelClosed();
		} else {
			dtmfPad.setVisibility(View.VISIBLE);
			panelOpenedListener.onPanelOpened();
		}
	}

	public void onDtmfKey(View view) {
		// The key's text is sent unchanged, so a key labelled "#" sends "#".
		sendDialerMessage("dtmf", ((TextView) view).getText().toString());
	}

	public void onBluetooth(View view) {
		// The button stays disabled while the headset proxy is requested; onBluetoothUnavailable
		// enables it again when the device has no adapter or getProfileProxy returns false.
		bluetoothButton.setEnabled(false);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.getProfileProxy(this, new BluetoothHeadsetListener(this), BluetoothProfile.HEADSET))
			onBluetoothUnavailable();
	}
}
