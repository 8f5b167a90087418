package com.elvalio.itelmobiledialer.util;

/** Whether the dialer engine runs with its SIP provider up; whether the user left the launch screen. */
public final class DialerStatus
{
	public static boolean ready;
	public static boolean userLeft;

	private DialerStatus()
	{
	}

	public static boolean isDialerReady()
	{
		return ready;
	}

	public static void notifyUserLeaving()
	{
		userLeft = true;
	}
}
