// Stand-in for the operator's SIP switch, its call side (used by SipSwitch): rings and answers a
// call from a user after a short delay and echoes its RTP back; hangs up (BYE) when asked; places
// a call (INVITE) to a registered user and can CANCEL it. What it saw goes to `log`.
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SwitchCalls
{
	/** Delay before ringing, and again before answering. */
	public long delayMs = 300;
	/** Lines like "INVITE 0044207", "ACK", "BYE", "CANCEL", "DTMF 5", "response 180". */
	public final List<String> log = new CopyOnWriteArrayList<>();
	/** RTP packets echoed back. */
	public volatile int echoed;
	final SipSwitch sw;
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "switch-calls");
		t.setDaemon(true);
		return t;
	});
	private DatagramSocket rtp;
	private Dialog dialog;
	private ServerTransaction invite;
	private ClientTransaction outgoing;
	private ScheduledFuture<?> pending;

	SwitchCalls(SipSwitch sw)
	{
		this.sw = sw;
	}

	synchronized void request(RequestEvent event) throws Exception
	{
		Request request = event.getRequest();
		String method = request.getMethod();
		if (Request.ACK.equals(method))
		{
			log.add("ACK");
			return;
		}
		ServerTransaction transaction = event.getServerTransaction();
		if (transaction == null)
			transaction = sw.provider.getNewServerTransaction(request);
		switch (method)
		{
		case Request.INVITE:
			if (!sw.contacts.containsKey(SipSwitch.user(request)) || invite != null)
			{
				transaction.sendResponse(sw.messageFactory.createResponse(invite != null ? Response.BUSY_HERE : Response.FORBIDDEN, request));
				return;
			}
			log.add("INVITE " + ((SipURI) request.getRequestURI()).getUser());
			invite = transaction;
			String tag = UUID.randomUUID().toString().substring(0, 8);
			ServerTransaction ringing = transaction;
			pending = timer.schedule(() -> answer(ringing, Response.RINGING, tag), delayMs, TimeUnit.MILLISECONDS);
			break;
		case Request.BYE:
			log.add("BYE");
			transaction.sendResponse(sw.messageFactory.createResponse(Response.OK, request));
			stopEcho();
			break;
		case Request.CANCEL:
			log.add("CANCEL");
			transaction.sendResponse(sw.messageFactory.createResponse(Response.OK, request));
			if (invite != null)
			{
				pending.cancel(false);
				invite.sendResponse(sw.messageFactory.createResponse(Response.REQUEST_TERMINATED, invite.getRequest()));
				invite = null;
			}
			break;
		case Request.INFO:
			log.add("DTMF " + SipSwitch.parse(new String(request.getRawContent(), StandardCharsets.UTF_8)).get("Signal"));
			transaction.sendResponse(sw.messageFactory.createResponse(Response.OK, request));
			break;
		default:
		}
	}

	/** 180 Ringing, then (after the delay) 200 OK with the echo's SDP. */
	synchronized void answer(ServerTransaction transaction, int code, String tag)
	{
		if (transaction != invite)
			return;
		try
		{
			Response response = sw.messageFactory.createResponse(code, transaction.getRequest());
			((ToHeader) response.getHeader(ToHeader.NAME)).setTag(tag);
			if (code == Response.OK)
			{
				response.addHeader(sw.headerFactory.createContactHeader(address("switch", sw.host + ":" + sw.port)));
				response.setContent(sdp(), sw.headerFactory.createContentTypeHeader("application", "sdp"));
				invite = null;
			}
			else
				pending = timer.schedule(() -> answer(transaction, Response.OK, tag), delayMs, TimeUnit.MILLISECONDS);
			transaction.sendResponse(response);
			dialog = transaction.getDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Hangs up the call in progress (BYE). */
	public synchronized void hangUp() throws Exception
	{
		dialog.sendRequest(sw.provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
		stopEcho();
	}

	/** Calls the registered user `to` from the number `from`. */
	public synchronized void call(String from, String to) throws Exception
	{
		String contact = sw.contacts.get(to);
		SipURI target = (SipURI) sw.addressFactory.createURI(contact);
		List<ViaHeader> via = new ArrayList<>();
		via.add(sw.headerFactory.createViaHeader(sw.host, sw.port, "udp", null));
		Request request = sw.messageFactory.createRequest(target, Request.INVITE, sw.provider.getNewCallId(),
				sw.headerFactory.createCSeqHeader(1L, Request.INVITE),
				sw.headerFactory.createFromHeader(address(from, sw.host), UUID.randomUUID().toString().substring(0, 8)),
				sw.headerFactory.createToHeader(address(to, sw.host), null), via, sw.headerFactory.createMaxForwardsHeader(70));
		request.addHeader(sw.headerFactory.createContactHeader(address(from, sw.host + ":" + sw.port)));
		request.setContent(sdp(), sw.headerFactory.createContentTypeHeader("application", "sdp"));
		outgoing = sw.provider.getNewClientTransaction(request);
		outgoing.sendRequest();
	}

	/** Gives up the call placed by call() before it is answered. */
	public synchronized void cancel() throws Exception
	{
		sw.provider.getNewClientTransaction(outgoing.createCancel()).sendRequest();
	}

	synchronized void response(ResponseEvent event) throws Exception
	{
		Response response = event.getResponse();
		CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
		log.add("response " + response.getStatusCode() + " " + cseq.getMethod());
		if (Request.INVITE.equals(cseq.getMethod()) && response.getStatusCode() == Response.OK && event.getDialog() != null)
		{
			dialog = event.getDialog();
			dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
		}
	}

	private Address address(String user, String hostPort) throws Exception
	{
		return sw.addressFactory.createAddress("sip:" + user + "@" + hostPort);
	}

	/** SDP of a new echo socket: every RTP packet received goes back where it came from. */
	private String sdp() throws Exception
	{
		stopEcho();
		DatagramSocket socket = new DatagramSocket();
		rtp = socket;
		Thread echo = new Thread(() -> {
			byte[] buffer = new byte[2048];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				while (true)
				{
					socket.receive(packet);
					socket.send(packet);
					echoed++;
				}
			}
			catch (Exception e)
			{
				// closed
			}
		}, "switch-echo");
		echo.setDaemon(true);
		echo.start();
		return "v=0\r\no=switch 1 1 IN IP4 " + sw.host + "\r\ns=call\r\nc=IN IP4 " + sw.host + "\r\nt=0 0\r\nm=audio "
				+ socket.getLocalPort() + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
	}

	private void stopEcho()
	{
		if (rtp != null)
			rtp.close();
		rtp = null;
	}
}
