/*
 * Changes the password stored in the MobileDialer preferences. The typed old password must match
 * the saved one. On a match the new password is saved, a start_registration request is broadcast,
 * and the screen closes. Otherwise both fields are cleared and a toast is shown.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

public class PasswordChangeDialogue extends Activity
{
	private EditText oldPasswordField;
	private EditText newPasswordField;
	
	private synchronized void sendRegistrationIntent() {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("start_registration", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialogue_password_change);
		
		setTitle(R.string.change_password_title);
		
		Window window = getWindow();
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
		oldPasswordField = (EditText) findViewById(R.id.old_password);
		newPasswordField = (EditText) findViewById(R.id.new_password);
	}

	public void onCancel(View view) {
		finish();
	}

	public void onChangePassword(View view) {		
		String newPassword = newPasswordField.getText().toString();
        
        boolean valid = false;
        
		// Both fields must be non-empty before the saved password is consulted; otherwise valid
		// stays false.
		if (oldPasswordField.getText().length() != 0 && newPasswordField.getText().length() != 0) {
			SharedPreferences preferences = this.getSharedPreferences("MobileDialer", MODE_PRIVATE);
			// With no saved password, the default is the new password, so the check passes only
			// when the old and new fields hold the same text, for example both "abc".
			String savedPassword = preferences.getString("password", newPasswordField.getText().toString());
			if (savedPassword.equals(oldPasswordField.getText().toString())) {
				valid = true;
			}
		}

		// commit writes the new password synchronously, before the registration broadcast and
		// finish.
		if (valid) {
			getSharedPreferences("MobileDialer", MODE_PRIVATE).edit().putString("password", newPassword).commit();
			sendRegistrationIntent();
			finish();
		} else {
			Toast.makeText(this, R.string.invalid_password_alert, Toast.LENGTH_SHORT).show();
			oldPasswordField.setText("");
			newPasswordField.setText("");
		}
	}
}
