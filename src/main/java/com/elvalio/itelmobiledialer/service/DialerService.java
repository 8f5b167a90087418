/*
 * Builds a JAIN-SIP stack on UDP, keeps the account registered and relays calls, messages and
 * operator requests between the UI's local broadcasts and the server. Commands arrive through
 * DialerGuiReceiver on the main thread and mostly go onto the single engine thread, so stack
 * setup, teardown and sends happen one after another. SIP callbacks come in on the stack's own
 * thread and go to CallSession or to the register and message handlers. A registration is kept
 * alive by a REGISTER rescheduled at half the granted expiry, with digest challenges answered by
 * MD5. Results go back to screens as single-extra broadcasts.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.settings.SettingsStore;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.itelmobiledialer.util.DialerStatus;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The dialer engine: SIP over UDP (JAIN-SIP), driven by local broadcasts on dialerguiintent.
 * SIP work runs on the engine thread; SIP callbacks arrive on JAIN-SIP's thread.
 */
public class DialerService extends Service
{
	public static boolean interceptOutgoingCall;

	static final String GUI_ACTION = "com.elvalio.itelmobiledialer.dialerguiintent";
	static final String DIALPAD_ACTION = "com.elvalio.dialer.dialpad_intent_filter";
	static final String DIALER_ACTION = "com.elvalio.dialer.broadcastfromdialer";
	static final String SIGNUP_ACTION = "com.elvalio.itelmobiledialer.signupintent";
	/**
	 * Requested registration lifetime in seconds; the refresh fires at half of what the server
	 * grants.
	 */
	static final int REGISTER_EXPIRES = 3600;
	/**
	 * A REGISTER with no final answer in 5 s is shown as not registered; registerRequest is not
	 * cleared, so a late answer is still handled.
	 */
	static final long ANSWER_TIMEOUT_MS = 5000;
	/**
	 * Counts the stacks built in this process so each new stack gets a distinct STACK_NAME.
	 */
	private static int stackCount;

	SharedPreferences preferences;
	Handler handler;
	/**
	 * Stack restarts, registration timers and queued commands run on this one thread in submission
	 * order.
	 */
	final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor();
	private final DialerGuiReceiver guiReceiver = new DialerGuiReceiver(this);
	final CallSession call = new CallSession(this);

	SipStack sipStack;
	SipProvider provider;
	AddressFactory addressFactory;
	HeaderFactory headerFactory;
	MessageFactory messageFactory;
	/**
	 * The listening point, Via and Contact headers all use this host.
	 */
	final String localHost = "127.0.0.1";
	int localPort;
	String serverHost;
	int serverPort;

	/**
	 * Every REGISTER of one stack shares this Call-ID with a rising CSeq, so the server sees
	 * refreshes as one registration.
	 */
	private String registerCallId;
	private long registerCseq;
	private Request registerRequest;
	private String realm, nonce;
	/** The account registered (or registering): its un-REGISTER still names it after a sign-up stores another. */
	private String account, secret;
	private ScheduledFuture<?> registerTimer;
	private String rateNumber = "";
	/**
	 * Written from the engine and SIP threads and read by refreshAccount on the main thread.
	 */
	private volatile String status;
	/**
	 * The last sign-up number given, reused by later requests that arrive without one.
	 */
	private String signupNumber = "";

	@Override
	public void onCreate()
	{
		super.onCreate();
		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		handler = new Handler(getMainLooper());
		SignallingState.registered = false;
		interceptOutgoingCall = true;
		LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver, new IntentFilter(GUI_ACTION));
		restartSipProvider();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
		DialerStatus.ready = false; // at once: the phone's calls pass from now on
		// The un-REGISTER and stack stop queue behind any pending engine work; shutdown lets
		// queued tasks finish but accepts no new ones.
		engine.execute(() -> {
			call.endCall();
			stopSipProvider();
		});
		engine.shutdown();
		super.onDestroy();
	}

	// ---- dialerguiintent keys (DialerGuiReceiver dispatches here, on the main thread) ----

	void restartSipProvider()
	{
		engine.execute(() -> {
			// Stopping first un-registers the old account and frees the old stack before a new one
			// is built from the current settings.
			stopSipProvider();
			startSipProvider();
			sendRegister(REGISTER_EXPIRES);
		});
	}

	void startRegistration()
	{
		engine.execute(() -> sendRegister(REGISTER_EXPIRES));
	}

	/** Asks for an operator code or a network where one is missing, shows the registration state again and asks the balance. */
	void refreshAccount()
	{
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A missing operator code takes precedence over a missing network; at most one dialog is
		// asked for.
		if (SettingsStore.getInstance(this).getOperatorCode().length() == 0)
			broadcast(DIALPAD_ACTION, "dialog", 3);
		else if (network == null || !network.isConnected())
			broadcast(DIALPAD_ACTION, "dialog", 12);
		// status stays null until the first registration result, so nothing is re-shown before
		// then.
		if (status != null)
			setRegistered(SignallingState.registered, status);
		sendOperatorRequest("balance");
	}

	void handleInput(String digits)
	{
		// The digits are kept so onOperatorAnswer shows only a rate whose number still matches the
		// latest input.
		rateNumber = digits;
		if (digits.length() == 0)
			broadcast(DIALPAD_ACTION, "rate", getString(R.string.undefined));
		else
			sendOperatorRequest("rate", "number", digits);
	}

	void exit()
	{
		stopSelf();
	}

	void acceptCall(String number)
	{
		engine.execute(call::acceptCall);
	}

	void rejectCall(String number)
	{
		engine.execute(call::rejectCall);
	}

	void startCall(String number)
	{
		engine.execute(() -> call.startCall(number));
	}

	void endCall()
	{
		engine.execute(call::endCall);
	}

	void sendDtmf(String digit)
	{
		engine.execute(() -> call.sendDtmf(digit));
	}

	void fromCall(String what)
	{
		// Only "start_bluetooth" is acted on; other values are ignored.
		if ("start_bluetooth".equals(what))
			call.startBluetooth();
	}

	/** Sign-up requests (signup, voicecall, pinverification with TEMP_PIN), answered on signupintent. */
	void requestType(String type, String number)
	{
		// A null number means the request reuses the number from an earlier sign-up step.
		if (number != null)
			signupNumber = number;
		// pin goes with every type, empty when no TEMP_PIN is stored.
		sendOperatorRequest(type, "number", signupNumber, "pin", preferences.getString("TEMP_PIN", ""));
	}

	void sendSms(String[] to, String compose)
	{
		// one operator SMS per recipient
		for (String number : to)
			sendOperatorRequest("sms", "to", number, "compose", compose);
	}

	void startSms(String number)
	{
		startActivity(new Intent(this, SendMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("number", number).putExtra("sms", SignallingState.smsEnabled));
	}

	void startIms(String number)
	{
		startActivity(new Intent(this, SendMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("number", number));
	}

	/** IMS: a MESSAGE to sip:<number>@<server>, stored as outgoing (type 0). */
	void sendIms(String number, String message)
	{
		engine.execute(() -> {
			try
			{
				Request request = createRequest(Request.MESSAGE, number);
				request.setContent(message, headerFactory.createContentTypeHeader("text", "plain"));
				send(request);
				// The message is stored as outgoing once sendRequest returns, not when the server
				// answers.
				DatabaseHelper.getInstance(this).addMessage(number, message, 0);
				broadcast(DIALER_ACTION, "ims_received", number);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
	}

	void changeStatus()
	{
		sendOperatorRequest("changestatus", "status", preferences.getString("presence_status", "available"),
				"note", preferences.getString("presence_note", ""));
	}

	// ---- SIP callbacks (JAIN-SIP thread; SipEventListener dispatches here) ----

	/** INVITE, ACK, BYE, CANCEL from the server. */
	void onCallRequest(RequestEvent event)
	{
		call.onRequest(event);
	}

	/** MESSAGE from the server (IMS): must answer 200. */
	void onMessageRequest(RequestEvent event)
	{
		Request request = event.getRequest();
		try
		{
			javax.sip.ServerTransaction transaction = event.getServerTransaction();
			if (transaction == null)
				transaction = provider.getNewServerTransaction(request);
			// A failed 200 is only logged; the message is still stored and announced.
			transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String number = ((SipURI) ((javax.sip.header.FromHeader) request.getHeader(javax.sip.header.FromHeader.NAME)).getAddress().getURI()).getUser();
		// Received messages are stored with type 1 under the sender's user part.
		DatabaseHelper.getInstance(this).addMessage(number, content(request), 1);
		broadcast(DIALER_ACTION, "ims_received", number);
	}

	/** Responses whose CSeq method is INVITE, BYE or CANCEL. */
	void onCallResponse(ResponseEvent event)
	{
		call.onResponse(event);
	}

	/**
	 * The answer to an operator request: the request's own keys overlaid with the 200 OK's;
	 * on failure the request's keys and "error" (status line, or "timeout").
	 */
	void onOperatorAnswer(String requestType, Map<String, String> answer)
	{
		switch (requestType)
		{
		case "balance":
			if (answer.containsKey("balance"))
			{
				SignallingState.balance = answer.get("balance");
				SignallingState.smsEnabled = "true".equals(answer.get("sms"));
				broadcast(DIALPAD_ACTION, "balance", SignallingState.balance);
			}
			break;
		case "rate":
			// Only the answer for the number currently typed is shown, so slower answers for
			// earlier digits are dropped.
			if (answer.get("number").equals(rateNumber))
			{
				String duration = answer.get("duration");
				broadcast(DIALPAD_ACTION, "rate", duration == null ? getString(R.string.undefined) : duration);
			}
			break;
		case "success":
			// The new account is stored before SignupActivity restarts the SIP provider with it.
			preferences.edit().putString("username", answer.get("username")).putString("password", answer.get("password")).commit();
		// "success" falls through here, so after saving the account it also sends the sign-up
		// broadcast.
		case "sms_ack":
			Intent signup = new Intent(SIGNUP_ACTION).putExtra("requesttype", requestType);
			LocalBroadcastManager.getInstance(this).sendBroadcast(signup.putExtra("username", answer.get("username")).putExtra("password", answer.get("password")));
			break;
		default:
		}
	}

	// ---- helpers ----

	/** Sends one local broadcast with one extra (String, boolean, int or String[]). */
	void broadcast(String action, String key, Object value)
	{
		Intent intent = new Intent(action);
		// Booleans and ints keep their type; anything else except String[] is sent as its string,
		// and null as an empty string.
		if (value instanceof Boolean)
			intent.putExtra(key, (boolean) (Boolean) value);
		else if (value instanceof Integer)
			intent.putExtra(key, (int) (Integer) value);
		else if (value instanceof String[])
			intent.putExtra(key, (String[]) value);
		else
			intent.putExtra(key, value == null ? "" : value.toString());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	String username()
	{
		// Falls back to the stored username until a registering REGISTER has set account.
		return account != null ? account : preferences.getString("username", "");
	}

	/** A new request to sip:toUser@server (toUser null: the server itself, From/To = own account). */
	Request createRequest(String method, String toUser) throws Exception
	{
		SipURI target = addressFactory.createSipURI(toUser, serverHost);
		target.setPort(serverPort);
		Address me = addressFactory.createAddress(addressFactory.createSipURI(username(), serverHost));
		// With toUser null the request URI has no user part and To equals From, which is how
		// REGISTER addresses the server.
		Address to = toUser == null ? me : addressFactory.createAddress(addressFactory.createSipURI(toUser, serverHost));
		boolean register = Request.REGISTER.equals(method);
		ArrayList<Object> via = new ArrayList<>();
		via.add(headerFactory.createViaHeader(localHost, localPort, "udp", null));
		// Only REGISTER shares the stack's Call-ID and increments CSeq; other requests get a fresh
		// Call-ID and CSeq 1, and each request gets a new From tag from the nano clock.
		Request request = messageFactory.createRequest(target, method,
				register ? headerFactory.createCallIdHeader(registerCallId) : provider.getNewCallId(),
				headerFactory.createCSeqHeader(register ? ++registerCseq : 1L, method),
				headerFactory.createFromHeader(me, Long.toHexString(System.nanoTime())),
				headerFactory.createToHeader(to, null), via, headerFactory.createMaxForwardsHeader(70));
		// Contact points at the local listening point so the server can reach this stack.
		SipURI contact = addressFactory.createSipURI(username(), localHost);
		contact.setPort(localPort);
		request.addHeader(headerFactory.createContactHeader(addressFactory.createAddress(contact)));
		return request;
	}

	/** Sends a request in a new client transaction (call off the main thread). */
	ClientTransaction send(Request request) throws Exception
	{
		ClientTransaction transaction = provider.getNewClientTransaction(request);
		transaction.sendRequest();
		return transaction;
	}

	/** MESSAGE to sip:<op_code>@<server>: "requesttype=<type>" and "key=value" lines (keyValues in pairs). */
	public void sendOperatorRequest(String requestType, String... keyValues)
	{
		StringBuilder body = new StringBuilder("requesttype=").append(requestType);
		// Pairs are read two at a time and an odd trailing key is dropped: ("number","5","pin")
		// gives only "number=5".
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			body.append('\n').append(keyValues[i]).append('=').append(keyValues[i + 1]);
		// The body is built on the caller's thread but sent on the engine thread.
		engine.execute(() -> {
			try
			{
				Request request = createRequest(Request.MESSAGE, SettingsStore.getInstance(this).getOperatorCode());
				request.setContent(body.toString(), headerFactory.createContentTypeHeader("text", "plain"));
				send(request);
			}
			catch (Exception e)
			{
				// A send failure is answered at once with the request's own keys plus "error", the
				// same shape as a failed server answer.
				Map<String, String> answer = parse(body.toString());
				answer.put("error", String.valueOf(e));
				onOperatorAnswer(requestType, answer);
			}
		});
	}

	static Map<String, String> parse(String text)
	{
		Map<String, String> map = new HashMap<>();
		for (String line : text.split("\n"))
		{
			int eq = line.indexOf('=');
			// Lines without '=' or with an empty key are skipped, a later duplicate key overwrites
			// an earlier one, and the value keeps any further '=': "a=b=c" gives a → "b=c".
			if (eq > 0)
				map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return map;
	}

	static String content(javax.sip.message.Message message)
	{
		byte[] raw = message.getRawContent();
		// A message without a body reads as "" rather than null.
		return raw == null ? "" : new String(raw, StandardCharsets.UTF_8);
	}

	/** Response (or timeout, response null) to a MESSAGE. */
	void onMessageAnswer(ClientTransaction transaction, Response response)
	{
		Request request = transaction.getRequest();
		String toUser = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
		// Only MESSAGEs sent to the operator code are operator requests; answers to IMS messages
		// stop here.
		if (!SettingsStore.getInstance(this).getOperatorCode().equals(toUser))
			return;
		// Provisional responses are ignored; only a final answer or a timeout completes the
		// request.
		if (response != null && response.getStatusCode() < 200)
			return;
		Map<String, String> answer = parse(content(request));
		if (response == null)
			answer.put("error", "timeout");
		else if (response.getStatusCode() < 300)
			answer.putAll(parse(content(response)));
		else
			answer.put("error", response.getStatusCode() + " " + response.getReasonPhrase());
		// requesttype is taken out of the map to choose the handler, so handlers see only the data
		// keys.
		onOperatorAnswer(answer.remove("requesttype"), answer);
	}

	// ---- SIP provider and registration ----

	void startSipProvider()
	{
		try
		{
			SettingsStore settings = SettingsStore.getInstance(this);
			serverHost = settings.getServerHost();
			serverPort = settings.getServerPort();
			SipFactory factory = SipFactory.getInstance();
			// gov.nist selects the NIST JAIN-SIP implementation.
			factory.setPathName("gov.nist");
			Properties properties = new Properties();
			properties.setProperty("javax.sip.STACK_NAME", "dialer-" + (++stackCount) + "-" + System.nanoTime());
			sipStack = factory.createSipStack(properties);
			// Binding a throwaway UDP socket to port 0 finds a free port, which is closed again
			// before the listening point binds to it.
			try (DatagramSocket probe = new DatagramSocket(0))
			{
				localPort = probe.getLocalPort();
			}
			ListeningPoint point = sipStack.createListeningPoint(localHost, localPort, ListeningPoint.UDP);
			provider = sipStack.createSipProvider(point);
			provider.addSipListener(new SipEventListener(this));
			addressFactory = factory.createAddressFactory();
			headerFactory = factory.createHeaderFactory();
			messageFactory = factory.createMessageFactory();
			sipStack.start();
			// A fresh Call-ID and cleared digest state mean each new stack starts registration
			// from scratch.
			registerCallId = provider.getNewCallId().getCallId();
			realm = nonce = null;
			DialerStatus.ready = true;
		}
		catch (Exception e)
		{
			// A null provider makes sendRegister do nothing until the next restart.
			provider = null;
			setRegistered(false, getString(R.string.status_not_registered, String.valueOf(e.getMessage())));
		}
	}

	/** Removes the registration of the account registered, then stops the stack. */
	void stopSipProvider()
	{
		// The un-REGISTER names the account that registered and goes out on the stack about to
		// stop, with no timeout timer.
		if (SignallingState.registered)
			sendRegister(0);
		DialerStatus.ready = false;
		cancelRegisterTimer();
		if (sipStack != null)
			sipStack.stop();
		sipStack = null;
		provider = null;
	}

	private void cancelRegisterTimer()
	{
		if (registerTimer != null)
			registerTimer.cancel(false);
		registerTimer = null;
	}

	synchronized void sendRegister(int expires)
	{
		// Nothing is sent without a working provider, for example after a failed start.
		if (provider == null)
			return;
		cancelRegisterTimer();
		// Only a registering REGISTER reloads the credentials; an un-REGISTER (expires 0) keeps
		// the account currently registered.
		if (expires > 0)
		{
			account = preferences.getString("username", "");
			secret = preferences.getString("password", "");
		}
		try
		{
			Request request = createRequest(Request.REGISTER, null);
			request.addHeader(headerFactory.createExpiresHeader(expires));
			// Once a challenge has been seen, each later REGISTER carries a digest answer built
			// from the stored nonce.
			if (nonce != null)
				request.addHeader(authorization(request));
			registerRequest = request;
			// Un-REGISTERs get no timeout, so their failure is never reported.
			if (expires > 0)
				registerTimer = engine.schedule(() -> registerTimedOut(request), ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			send(request);
		}
		catch (Exception e)
		{
			setRegistered(false, getString(R.string.status_not_registered, String.valueOf(e.getMessage())));
		}
	}

	synchronized void registerTimedOut(Request request)
	{
		if (request == registerRequest)
			setRegistered(false, getString(R.string.status_not_registered, getString(R.string.status_no_answer)));
	}

	synchronized void onRegisterResponse(ClientTransaction transaction, Response response)
	{
		Request request = transaction.getRequest();
		int code = response.getStatusCode();
		// Provisional responses and answers to a superseded REGISTER are ignored.
		if (code < 200 || request != registerRequest)
			return;
		registerRequest = null;
		cancelRegisterTimer();
		int expires = ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires();
		if (code == 401 || code == 407)
		{
			WWWAuthenticateHeader challenge = (WWWAuthenticateHeader) response.getHeader(WWWAuthenticateHeader.NAME);
			AuthorizationHeader sent = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
			// A challenge is answered once per nonce: a 401 or 407 repeating the nonce just sent
			// is treated as a failure, which stops endless retries with wrong credentials.
			if (challenge != null && (sent == null || !challenge.getNonce().equals(sent.getNonce())))
			{
				realm = challenge.getRealm();
				nonce = challenge.getNonce();
				sendRegister(expires);
				return;
			}
		}
		// Answers to an un-REGISTER change nothing shown.
		if (expires == 0)
			return;
		if (code < 300)
		{
			ExpiresHeader granted = (ExpiresHeader) response.getHeader(ExpiresHeader.NAME);
			int seconds = granted == null ? expires : granted.getExpires();
			// Refresh at half the granted time, at least 1 s: 3600 granted gives a refresh after
			// 1800 s, and a server Expires header overrides the value asked for.
			registerTimer = engine.schedule(() -> sendRegister(REGISTER_EXPIRES), Math.max(1, seconds / 2), TimeUnit.SECONDS);
			setRegistered(true, getString(R.string.status_registered));
			sendOperatorRequest("balance");
		}
		else
			setRegistered(false, getString(R.string.status_not_registered, code + " " + response.getReasonPhrase()));
	}

	private AuthorizationHeader authorization(Request request) throws Exception
	{
		String user = username();
		String uri = request.getRequestURI().toString();
		AuthorizationHeader header = headerFactory.createAuthorizationHeader("Digest");
		header.setUsername(user);
		header.setRealm(realm);
		header.setNonce(nonce);
		header.setURI(request.getRequestURI());
		header.setAlgorithm("MD5");
		// Digest without qop: response = MD5(HA1:nonce:MD5(method:uri)), with HA1 =
		// MD5(user:realm:password), all as lowercase hex.
		String ha1 = md5(user + ":" + realm + ":" + secret);
		header.setResponse(md5(ha1 + ":" + nonce + ":" + md5(request.getMethod() + ":" + uri)));
		return header;
	}

	static String md5(String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	void setRegistered(boolean registered, String status)
	{
		SignallingState.registered = registered;
		this.status = status;
		// Every state change re-sends title, status and registered, in that order.
		broadcast(DIALPAD_ACTION, "title", getString(R.string.app_name));
		broadcast(DIALPAD_ACTION, "status", status);
		broadcast(DIALPAD_ACTION, "registered", registered);
	}
}
