/*
 * Receives the headset profile proxy from the Bluetooth adapter and counts the connected headsets.
 * It then either switches the call to Bluetooth or sends the user to the system Bluetooth
 * settings. The proxy and the headset count are stored in fields of the call activity it was built
 * with.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.List;

final class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity activity;
	BluetoothHeadsetListener(CallFrameGUIActivity callActivity) {
		activity=callActivity;
	}
	
	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {			
		if (profile == BluetoothProfile.HEADSET) {
			activity.bluetoothHeadset = (BluetoothHeadset) proxy;								
			Log.d("Jdoe", "Enters in is checked");
			
			// The connected devices are read before the proxy is closed on the next step, because
			// only their count is kept afterwards.
			List<BluetoothDevice> devices = activity.bluetoothHeadset.getConnectedDevices();														
			
			activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, activity.bluetoothHeadset);
			
			Log.d("Jdoe", "Connected headset count : " + devices.size());
			
			activity.connectedHeadsetCount = devices.size();
			
			Log.d("Jdoe", "Connected headset count var: " + activity.connectedHeadsetCount);
			
			// Exactly one headset routes the call via a start_bluetooth message. Zero, two or more
			// count as unavailable and open the Bluetooth settings screen.
			if (activity.connectedHeadsetCount == 1) 
			{				
				Toast.makeText(activity, activity.getString(R.string.bluetooth_on),Toast.LENGTH_SHORT).show();
				activity.sendDialerMessage("from_call", "start_bluetooth");
			}
			else
			{
				activity.onBluetoothUnavailable();
				
				Intent bluetoothIntent = new Intent();
				
				bluetoothIntent.setAction("android.settings.BLUETOOTH_SETTINGS");
				
				activity.startActivity(bluetoothIntent);
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(int profile) 
	{			
		// Drops the stored proxy when the headset service goes away.
		if (profile == BluetoothProfile.HEADSET) 
		{
			activity.bluetoothHeadset = null;							
		}
	}
}
