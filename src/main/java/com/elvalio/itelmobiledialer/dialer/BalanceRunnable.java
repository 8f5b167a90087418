/*
 * Sets the balance line to the balance label followed by SignallingState.balance, and leaves it
 * unchanged while no balance is known.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * Shows the account balance on the info bar.
 */
final class BalanceRunnable implements Runnable
{
	final ITelMobileDialerGUI activity;

	BalanceRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if(SignallingState.balance!=null)
			activity.balanceView.setText(activity.getString(R.string.balance)+SignallingState.balance);
	}
}
