package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.ims.MessagesActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * Main screen: tabs running the dial pad, the phone book, messages and the more page as its
 * children. What the children ask of it goes to DialerService as local broadcasts.
 */
public class RootActivity extends TabActivity
{
	private void sendToDialer(String key, String value)
	{
		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra(key, value);

		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
	}

	private void addTab(String tag, int label, Class<?> screen)
	{
		TabHost tabHost = getTabHost();
		TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_label, null);
		indicator.setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, screen)));
	}

	/**
	 * "activity_to_start": RegisterActivity opens the sign-up screen, StartActivity brings the dial
	 * pad to the front.
	 */
	private void startRequested(Intent intent)
	{
		String name = intent.getStringExtra("activity_to_start");
		if("RegisterActivity".equalsIgnoreCase(name))
			startActivity(new Intent(this, SignupActivity.class));
		else if("StartActivity".equalsIgnoreCase(name))
			getTabHost().setCurrentTab(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);

		addTab("dialpad", R.string.tab_dialpad, ITelMobileDialerGUI.class);
		addTab("phonebook", R.string.tab_phonebook, PhoneBookContainerActivity.class);
		addTab("messages", R.string.tab_messages, MessagesActivity.class);
		addTab("more", R.string.tab_more, MorePageActivity.class);

		startRequested(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		startRequested(intent);
	}

	public void refreshAccount()
	{
		sendToDialer("refresh_account", "");
	}

	public void showStatus(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void exitApplication()
	{
		sendToDialer("exit", "");
		stopService(new Intent(this, DialerService.class));

		Intent exitIntent = new Intent("splash_intent");
		exitIntent.putExtra("exit", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(exitIntent);
		finish();
	}

	/**
	 * Action 1 is a VoIP call through the engine (the only action the dial pad hands here).
	 */
	public void startCall(String number, int action)
	{
		sendToDialer("startcall", number);
	}

	/**
	 * The digits typed so far; the engine answers with their rate.
	 */
	public void handleInput(String text)
	{
		sendToDialer("handle_input", text);
	}

	public String getTitleText()
	{
		return getTitle().toString();
	}

	/**
	 * The registration icon above the tabs: active when registered.
	 */
	public void setNetworkFlag(boolean registered)
	{
		((ImageView)findViewById(R.id.registration_status)).setImageResource(registered ? R.drawable.active : R.drawable.inactive);
	}

	public void endCall()
	{
		sendToDialer("endcall", "");
	}

	/**
	 * Back from a tab that does not use it brings the dial pad to the front, where back asks
	 * whether to exit.
	 */
	public void handleBackPressed()
	{
		getTabHost().setCurrentTab(0);
	}
}
