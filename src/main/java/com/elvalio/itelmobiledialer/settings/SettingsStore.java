/*
 * Keeps a single SettingsStore over the private "MobileDialer" preferences, opened through the
 * application context, and each getter falls back to a default when its key is unset.
 */
package com.elvalio.itelmobiledialer.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in the "MobileDialer" preferences. */
public final class SettingsStore
{
	private static SettingsStore instance;
	private final Context context;
	private final SharedPreferences preferences;

	private SettingsStore(Context context)
	{
		this.context = context;
		preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
	}

	public static synchronized SettingsStore getInstance(Context context)
	{
		// The store is rebuilt when the application context changes, for example in a new test
		// application, so preferences of an old context are never read.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new SettingsStore(context.getApplicationContext());
		return instance;
	}

	public String getOperatorCode()
	{
		return preferences.getString("op_code", "");
	}

	public void setOperatorCode(String code)
	{
		// commit writes synchronously before it returns.
		preferences.edit().putString("op_code", code).commit();
	}

	/** The SIP server; this machine unless set. */
	public String getServerHost()
	{
		return preferences.getString("server_host", "127.0.0.1");
	}

	public int getServerPort()
	{
		// 5060 is the standard SIP port.
		return preferences.getInt("server_port", 5060);
	}
}
