package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * How the dial pad places a call: ask each time (dialog 14, VoIP or call-through) or always VoIP.
 * The chosen button's id is stored as "alwaysask".
 */
public class CallRoutingDialogue extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialogue_call_routing);

		setTitle(R.string.call_routing_title);

		Window window = getWindow();
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		((RadioGroup) findViewById(R.id.routing)).check(getSharedPreferences("MobileDialer", MODE_PRIVATE).getInt("alwaysask", R.id.always_ask_no));
	}

	public void onRouteChosen(View view) {
		getSharedPreferences("MobileDialer", MODE_PRIVATE).edit().putInt("alwaysask", view.getId()).commit();
		finish();
	}
}
