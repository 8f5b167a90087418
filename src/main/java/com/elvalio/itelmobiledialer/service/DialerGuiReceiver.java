/*
 * Routes local broadcasts on dialerguiintent to the service: each recognised extra key calls one
 * service method, passing the key's string value where the method takes one. Keys are checked
 * independently in a fixed order, so one intent carrying several keys triggers several calls, for
 * example restart_sip_provider before startcall.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each key sent on dialerguiintent to a method of the service. */
final class DialerGuiReceiver extends BroadcastReceiver
{
	final DialerService service;

	DialerGuiReceiver(DialerService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Runs on the main thread; most service methods here only queue their SIP work on the
		// engine thread, so this returns quickly.
		if (intent.hasExtra("restart_sip_provider"))
			service.restartSipProvider();
		if (intent.hasExtra("start_registration"))
			service.startRegistration();
		if (intent.hasExtra("refresh_account"))
			service.refreshAccount();
		if (intent.hasExtra("handle_input"))
			service.handleInput(intent.getStringExtra("handle_input"));
		if (intent.hasExtra("exit"))
			service.exit();
		if (intent.hasExtra("acceptcall"))
			service.acceptCall(intent.getStringExtra("acceptcall"));
		if (intent.hasExtra("rejectcall"))
			service.rejectCall(intent.getStringExtra("rejectcall"));
		if (intent.hasExtra("startcall"))
			service.startCall(intent.getStringExtra("startcall"));
		if (intent.hasExtra("endcall"))
			service.endCall();
		if (intent.hasExtra("dtmf"))
			service.sendDtmf(intent.getStringExtra("dtmf"));
		if (intent.hasExtra("from_call"))
			service.fromCall(intent.getStringExtra("from_call"));
		if (intent.hasExtra("requesttype"))
			service.requestType(intent.getStringExtra("requesttype"), intent.getStringExtra("number"));
		// Recipients come from the "to1" string array and the text from "compose"; the "sendsms"
		// value itself only triggers the send.
		if (intent.hasExtra("sendsms"))
			service.sendSms(intent.getStringArrayExtra("to1"), intent.getStringExtra("compose"));
		if (intent.hasExtra("startsms"))
			service.startSms(intent.getStringExtra("startsms"));
		if (intent.hasExtra("startims"))
			service.startIms(intent.getStringExtra("startims"));
		if (intent.hasExtra("sendims"))
			service.sendIms(intent.getStringExtra("sendims"), intent.getStringExtra("message"));
		if (intent.hasExtra("changestatus"))
			service.changeStatus();
	}
}
