/*
 * The constructor used decides which of the two fields is set. A signup click broadcasts a
 * "signup" request with the entered phone number on the dialer intent, then shows the wait dialog;
 * an invite click sends SMS invites to the invite screen's selected ids.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * OK of two dialogs: SignupActivity's dialog 4 (send the PIN by SMS) and InviteFriendsActivity's
 * dialog 101 (send the invite SMS).
 */
final class SmsConfirmListener implements DialogInterface.OnClickListener{
	final SignupActivity activity;
	final InviteFriendsActivity inviteActivity;
	SmsConfirmListener(SignupActivity dialer) {
		this.activity = dialer;
		this.inviteActivity = null;
	}
	SmsConfirmListener(InviteFriendsActivity invite) {
		this.activity = null;
		this.inviteActivity = invite;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The owner is chosen by which field is non-null; the invite branch relies on
		// inviteActivity being set whenever activity is null.
		if (activity != null) {
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("requesttype", "signup");
			intent.putExtra("number", activity.phoneNumber);
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			activity.showSmsWaitDialog();
		} else {
			inviteActivity.sendSmsInvites(inviteActivity.selectedIds);
		}
	}
}
