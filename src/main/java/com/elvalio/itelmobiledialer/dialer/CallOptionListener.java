package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dialog 4: the chosen number of the picked contact goes into the field and is called.
 */
final class CallOptionListener implements DialogInterface.OnClickListener
{
	final ITelMobileDialerGUI activity;

	CallOptionListener(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String number = ((String)activity.contactNumbers.get(which)).replaceAll("\\D", "");
		activity.setDialedText(number);
		activity.placeCall(number);
	}
}
