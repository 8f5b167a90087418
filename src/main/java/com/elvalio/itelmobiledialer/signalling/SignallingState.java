package com.elvalio.itelmobiledialer.signalling;

/** Registration and account state, kept current by DialerService. */
public final class SignallingState
{
	public static boolean registered;
	public static String balance = "";
	public static boolean smsEnabled;

	private SignallingState()
	{
	}
}
