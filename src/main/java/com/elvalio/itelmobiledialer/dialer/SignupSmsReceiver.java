/*
 * Drives the signup screen from two kinds of broadcast. An SMS from the expected sender has its
 * body stored as a temporary PIN and starts PIN verification. A signup intent either completes
 * signup and closes the screen, or moves the screen on to PIN entry.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class SignupSmsReceiver extends BroadcastReceiver{
	final SignupActivity activity;
	SignupSmsReceiver(SignupActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Only the first PDU is decoded, so a message split over several PDUs yields just
				// its first part as the PIN.
				Object[] sms = (Object[])bundle.get("pdus");

				SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])sms[0]);
				String message = currentMessage.getMessageBody();

				String phoneNumber = currentMessage.getOriginatingAddress();
				
				// The sender address is compared, ignoring case, with the signup_sms_token string,
				// and SMS from any other sender are ignored.
				if(phoneNumber.equalsIgnoreCase(activity.getString(R.string.signup_sms_token)))
				{
					Toast.makeText(activity, phoneNumber + ":" + message, 2000).show();

					// commit writes the PIN synchronously, before the verification task is posted.
					activity.preferences.edit().putString("TEMP_PIN", message).commit();

					new Handler().post(new PinVerificationTask(activity));

					activity.markSmsReceived();

					activity.dismissSmsWaitDialog();
				}
			}
		}
		else if(intent.getAction() == "com.elvalio.itelmobiledialer.signupintent")
		{
			Bundle bundle = intent.getExtras();
			
			if (bundle != null)
			{
				String requestType = bundle.getString("requesttype");
				
				if(requestType.equalsIgnoreCase("success"))
				{
					activity.dismissSmsWaitDialog();
					activity.dismissProgressDialog();
					
					Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG).show();
										
					// Setting isPending to true here stops the verification timer's onFinish from
					// showing the invalid-password toast after a successful signup.
					activity.isPending = true;
					
					activity.restartSipProvider();
					
					activity.finish();
				}
				else if(requestType.equalsIgnoreCase("sms_ack"))
				{
					activity.showPinEntry();
				}
			}
		}
	}
}
