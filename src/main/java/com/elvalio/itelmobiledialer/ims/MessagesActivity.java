package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * The messages tab of RootActivity: presence status above the IMS history.
 */
public class MessagesActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
	}
}
