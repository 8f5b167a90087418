/*
 * Repeatedly asks the dialer for PIN verification on behalf of a PinVerificationTask. When time
 * runs out and the activity is not pending, it reports an invalid password, resets the screen and
 * dismisses the progress dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class PinVerificationTimer extends CountDownTimer{
	final PinVerificationTask task;
	PinVerificationTimer(PinVerificationTask task) {
		// 8000 ms in total at 2000 ms intervals gives roughly four pinverification requests before
		// onFinish.
		super( 8000, 2000);
		this.task=task;
	}
	@Override
	public final void onFinish() {
		if(!task.activity.isPending)
		{
			Toast.makeText(task.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
			task.activity.resetUi();
			task.activity.dismissProgressDialog();
			task.activity.isPending=false;
		}
	}
	@Override
	public final void onTick(long millisUntilFinished) {
		task.activity.sendToDialer("requesttype", "pinverification");
	}
}
