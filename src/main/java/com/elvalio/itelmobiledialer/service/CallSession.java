/*
 * Holds the state of one SIP call at a time and moves it through ringing, connected and ended; its
 * call-state methods are synchronized because commands arrive on the engine thread and SIP events
 * on the stack's thread. A non-null media object marks the session busy, and only reset() clears
 * it and the other call fields, while finish() also reports the end. Every status goes both into
 * SignallingState.callStatus and out as a broadcast.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialogues.IncomingCallDialogue;
import com.elvalio.itelmobiledialer.media.RtpAudio;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.Locale;
import java.util.UUID;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The engine's one call: INVITE with an SDP offer (PCMU 8000, local RTP port), 180 → ringing,
 * 200 → ACK and connected, BYE from either side → call end; an incoming INVITE rings and opens
 * IncomingCallDialogue. While connected it reports the duration every second (run()).
 */
final class CallSession implements Runnable
{
	final DialerService service;
	private String number;
	private ClientTransaction outgoing;
	private ServerTransaction incoming;
	private Dialog dialog;
	private RtpAudio media;
	private String remoteSdp;
	private String tag;
	private boolean connected;
	private long connectedAt;

	CallSession(DialerService service)
	{
		this.service = service;
	}

	private boolean busy()
	{
		// The RTP object doubles as the busy flag, from call start or INVITE arrival until
		// reset().
		return media != null;
	}

	synchronized void startCall(String number)
	{
		if (busy())
			return;
		this.number = number;
		try
		{
			media = new RtpAudio();
			Request invite = service.createRequest(Request.INVITE, number);
			// sdp() reads the local RTP port, so media must exist before this line.
			invite.setContent(sdp(), service.headerFactory.createContentTypeHeader("application", "sdp"));
			outgoing = service.provider.getNewClientTransaction(invite);
			outgoing.sendRequest();
			status(R.string.calling);
			open(new Intent(service, CallFrameGUIActivity.class).putExtra("from_dialer", "outgoing").putExtra("number", number));
		}
		catch (Exception e)
		{
			// Any failure building or sending the INVITE ends the call at once.
			finish();
		}
	}

	synchronized void acceptCall()
	{
		if (incoming == null)
			return;
		try
		{
			// The 200 carries a Contact at the local SIP port so the caller's in-dialog requests
			// reach this stack.
			Response ok = response(Response.OK, incoming.getRequest());
			SipURI contact = service.addressFactory.createSipURI(service.username(), service.localHost);
			contact.setPort(service.localPort);
			ok.addHeader(service.headerFactory.createContactHeader(service.addressFactory.createAddress(contact)));
			ok.setContent(sdp(), service.headerFactory.createContentTypeHeader("application", "sdp"));
			incoming.sendResponse(ok);
			dialog = incoming.getDialog();
			// With incoming cleared the call counts as answered; the media starts only when the
			// caller's ACK arrives.
			incoming = null;
		}
		catch (Exception e)
		{
			finish();
		}
	}

	synchronized void rejectCall()
	{
		if (incoming == null)
			return;
		try
		{
			incoming.sendResponse(response(Response.DECLINE, incoming.getRequest()));
		}
		catch (Exception e)
		{
			// the caller gave up meanwhile
		}
		// reset(), not finish(), so a declined call sends no call_end status and no call_finish
		// broadcast.
		reset();
	}

	synchronized void endCall()
	{
		if (!busy())
			return;
		try
		{
			// Teardown follows the call's stage: BYE on a connected dialog, CANCEL for an
			// unanswered outgoing INVITE, 603 Decline for an unanswered incoming one.
			if (connected)
				dialog.sendRequest(service.provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
			else if (outgoing != null)
				service.provider.getNewClientTransaction(outgoing.createCancel()).sendRequest();
			else if (incoming != null)
				incoming.sendResponse(response(Response.DECLINE, incoming.getRequest()));
		}
		catch (Exception e)
		{
			// the call ends here all the same
		}
		finish();
	}

	synchronized void sendDtmf(String digit)
	{
		if (!connected)
			return;
		try
		{
			Request info = dialog.createRequest(Request.INFO);
			// The digit travels as a SIP INFO in dtmf-relay form with a fixed duration.
			info.setContent("Signal=" + digit + "\r\nDuration=160\r\n", service.headerFactory.createContentTypeHeader("application", "dtmf-relay"));
			dialog.sendRequest(service.provider.getNewClientTransaction(info));
		}
		catch (Exception e)
		{
			// a lost digit does not end the call
		}
	}

	void startBluetooth()
	{
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		audio.setBluetoothScoOn(true);
		audio.startBluetoothSco();
	}

	synchronized void onRequest(RequestEvent event)
	{
		Request request = event.getRequest();
		try
		{
			if (Request.ACK.equals(request.getMethod()))
			{
				// An ACK counts only for an answered incoming call still waiting: busy, no open
				// server transaction, not yet connected, same dialog; the media then starts from
				// the SDP saved with the INVITE.
				if (busy() && incoming == null && !connected && event.getDialog() == dialog)
					connect(remoteSdp);
				return;
			}
			ServerTransaction transaction = event.getServerTransaction();
			if (transaction == null)
				transaction = service.provider.getNewServerTransaction(request);
			switch (request.getMethod())
			{
			case Request.INVITE:
				if (busy())
				{
					// A second INVITE while busy gets 486 Busy Here and changes nothing.
					transaction.sendResponse(response(Response.BUSY_HERE, request));
					return;
				}
				media = new RtpAudio();
				// One random 8-character To tag serves every response on this incoming call, so
				// the 180 and the 200 carry the same tag.
				tag = UUID.randomUUID().toString().substring(0, 8);
				incoming = transaction;
				remoteSdp = DialerService.content(request);
				number = ((SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser();
				transaction.sendResponse(response(Response.RINGING, request));
				open(new Intent(service, IncomingCallDialogue.class).putExtra("phonenumber", number));
				break;
			case Request.BYE:
				transaction.sendResponse(response(Response.OK, request));
				if (busy() && event.getDialog() == dialog)
					finish();
				break;
			case Request.CANCEL:
				transaction.sendResponse(response(Response.OK, request));
				if (incoming != null)
				{
					// The cancelled INVITE itself is closed with 487 before the incoming dialogue
					// is told to close.
					incoming.sendResponse(response(Response.REQUEST_TERMINATED, incoming.getRequest()));
					service.broadcast(DialerService.DIALER_ACTION, "stop_dialogue", number);
					reset();
				}
				break;
			default:
			}
		}
		catch (Exception e)
		{
			finish();
		}
	}

	synchronized void onResponse(ResponseEvent event)
	{
		Response response = event.getResponse();
		CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
		// Only answers to the pending outgoing INVITE count; answers to BYE or CANCEL and to older
		// transactions are dropped.
		if (outgoing == null || event.getClientTransaction() != outgoing || !Request.INVITE.equals(cseq.getMethod()))
			return;
		int code = response.getStatusCode();
		try
		{
			if (code == Response.RINGING)
				status(R.string.ringing);
			else if (code >= 200 && code < 300)
			{
				dialog = event.getDialog();
				// The ACK reuses the INVITE's CSeq number; clearing outgoing makes retransmitted
				// 200s fail the check above.
				dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
				outgoing = null;
				connect(DialerService.content(response));
			}
			else if (code >= 300)
				finish();
		}
		catch (Exception e)
		{
			// Failures after the answer go through endCall() so the peer is told the call is over.
			endCall();
		}
	}

	/** The duration of the connected call, every second on the main thread. */
	@Override
	public synchronized void run()
	{
		if (!connected)
			return;
		// Example: 125 s gives "02:05"; minutes are not capped, so one hour shows "60:00".
		long seconds = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
		service.broadcast(DialerService.DIALER_ACTION, "display_duration", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
		// reset() removes the pending post, and the connected check stops a tick that was already
		// running.
		service.handler.postDelayed(this, 1000);
	}

	private void connect(String sdp)
	{
		String host = service.localHost;
		int port = 0;
		for (String line : sdp.split("\r?\n"))
			if (line.startsWith("c=IN IP4 "))
				host = line.substring(9).trim();
			else if (line.startsWith("m=audio "))
				port = Integer.parseInt(line.split(" ")[1]);
		media.start(host, port);
		connected = true;
		connectedAt = SystemClock.elapsedRealtime();
		status(R.string.connected);
		service.handler.post(this);
	}

	private void finish()
	{
		status(R.string.call_end);
		service.broadcast(DialerService.DIALER_ACTION, "call_finish", number);
		reset();
	}

	private void reset()
	{
		if (media != null)
			media.stop();
		media = null;
		outgoing = null;
		incoming = null;
		dialog = null;
		connected = false;
		SignallingState.callStatus = null;
		service.handler.removeCallbacks(this);
	}

	private String sdp()
	{
		String host = service.localHost;
		// One audio stream on the RTP object's port, payload type 0 mapped to PCMU at 8000 Hz.
		return "v=0\r\no=" + service.username() + " 1 1 IN IP4 " + host + "\r\ns=call\r\nc=IN IP4 " + host
				+ "\r\nt=0 0\r\nm=audio " + media.getLocalPort() + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
	}

	private Response response(int code, Request request) throws Exception
	{
		Response response = service.messageFactory.createResponse(code, request);
		ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
		// A To tag already in the request is kept; otherwise the session's tag is set, which stays
		// null until an INVITE has arrived.
		if (to.getTag() == null)
			to.setTag(tag);
		return response;
	}

	private void status(int text)
	{
		SignallingState.callStatus = service.getString(text);
		service.broadcast(DialerService.DIALER_ACTION, "display_status", SignallingState.callStatus);
	}

	private void open(Intent intent)
	{
		service.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
