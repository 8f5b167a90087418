package com.elvalio.itelmobiledialer.signalling;

/** Registration and account state, kept current by DialerService. */
public final class SignallingState
{
	public static boolean registered;
	public static String balance = "";
	public static boolean smsEnabled;
	/** The last display_status of the call in progress; null with no call or before it is answered. */
	public static volatile String callStatus;

	private SignallingState()
	{
	}
}
