package com.elvalio.itelmobiledialer.util;

/**
 * App-wide hooks of the screens.
 */
public final class AppUtils
{
	/**
	 * Called when the dial pad comes to the front. The app keeps no state that must be brought up
	 * to date at that point (the account is refreshed through RootActivity), so nothing is done.
	 */
	public static void update()
	{
	}
}
