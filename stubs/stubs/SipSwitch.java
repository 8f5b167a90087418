// Stand-in for the operator's SIP switch (the server the dialer registers with): a small JAIN-SIP
// server on 127.0.0.1 with accounts (password, balance), digest authentication of REGISTER, the
// registered contacts and the operator requests (MESSAGE to the operator code, body key=value lines).
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class SipSwitch implements SipListener
{
	public final String host = "127.0.0.1";
	public final int port;
	/** The user part that operator requests are addressed to. */
	public String operatorCode = "81725";
	/** Whether operator SMS is on (the balance answer's "sms"). */
	public boolean sms = true;
	/** Registered users and their contact URIs. */
	public final Map<String, String> contacts = new ConcurrentHashMap<>();
	/** What the switch "sent" outside SIP (SMS and the like), for tests and the start to read. */
	public final List<String> sent = new CopyOnWriteArrayList<>();
	/** IMS the switch received: "from to to: text". */
	public final List<String> ims = new CopyOnWriteArrayList<>();
	/** The last presence each user published (changestatus: status, note). */
	public final Map<String, Map<String, String>> presence = new ConcurrentHashMap<>();
	final Map<String, String> passwords = new ConcurrentHashMap<>();
	final Map<String, Double> balances = new ConcurrentHashMap<>();
	final Map<String, Double> prices = new ConcurrentHashMap<>();
	final Set<String> nonces = ConcurrentHashMap.newKeySet();
	/** The sender of the sign-up SMS (the app's signup_sms_token) and the PINs issued per number. */
	public String signupSender = "17355";
	final Map<String, String> pins = new ConcurrentHashMap<>();
	final java.util.Random random = new java.util.Random();
	/** The call side: ringing, answering, echo, hanging up, calling a user. */
	public final SwitchCalls calls = new SwitchCalls(this);
	final SipStack stack;
	final SipProvider provider;
	final AddressFactory addressFactory;
	final HeaderFactory headerFactory;
	final MessageFactory messageFactory;

	public SipSwitch(int port) throws Exception
	{
		this.port = port;
		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "switch-" + port + "-" + System.nanoTime());
		// one thread, so that a call's requests (INFO digits back to back) are handled in arrival order
		properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
		stack = factory.createSipStack(properties);
		provider = stack.createSipProvider(stack.createListeningPoint(host, port, "udp"));
		provider.addSipListener(this);
		addressFactory = factory.createAddressFactory();
		headerFactory = factory.createHeaderFactory();
		messageFactory = factory.createMessageFactory();
		stack.start();
	}

	public void addAccount(String user, String password, double balance)
	{
		passwords.put(user, password);
		balances.put(user, balance);
	}

	/** Price per minute for numbers starting with prefix. */
	public void setPrice(String prefix, double price)
	{
		prices.put(prefix, price);
	}

	public void close()
	{
		stack.stop();
	}

	@Override
	public void processRequest(RequestEvent event)
	{
		Request request = event.getRequest();
		try
		{
			switch (request.getMethod())
			{
			case Request.REGISTER:
				register(event);
				break;
			case Request.MESSAGE:
				String to = ((SipURI) request.getRequestURI()).getUser();
				if (operatorCode.equals(to))
				{
					String answer = operatorRequest(user(request), parse(new String(request.getRawContent(), StandardCharsets.UTF_8)));
					reply(event, answer == null ? Response.FORBIDDEN : Response.OK, answer);
				}
				else
					imsMessage(event, to);
				break;
			case Request.INVITE:
			case Request.ACK:
			case Request.BYE:
			case Request.CANCEL:
			case Request.INFO:
				call(event);
				break;
			default:
				reply(event, Response.NOT_IMPLEMENTED, null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void register(RequestEvent event) throws Exception
	{
		Request request = event.getRequest();
		String user = user(request);
		AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
		if (auth == null || !nonces.contains(auth.getNonce()))
		{
			String nonce = UUID.randomUUID().toString();
			nonces.add(nonce);
			WWWAuthenticateHeader challenge = headerFactory.createWWWAuthenticateHeader("Digest");
			challenge.setRealm(host);
			challenge.setNonce(nonce);
			challenge.setAlgorithm("MD5");
			reply(event, Response.UNAUTHORIZED, null, challenge);
			return;
		}
		String password = passwords.get(user);
		String expected = password == null ? null : md5(md5(user + ":" + auth.getRealm() + ":" + password) + ":"
				+ auth.getNonce() + ":" + md5(request.getMethod() + ":" + auth.getURI()));
		if (!user.equals(auth.getUsername()) || !auth.getResponse().equals(expected))
		{
			reply(event, Response.FORBIDDEN, null);
			return;
		}
		ExpiresHeader expiresHeader = (ExpiresHeader) request.getHeader(ExpiresHeader.NAME);
		int expires = Math.min(expiresHeader == null ? 3600 : expiresHeader.getExpires(), 3600);
		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		reply(event, Response.OK, null, headerFactory.createExpiresHeader(expires));
		if (expires == 0 || contact == null)
			contacts.remove(user);
		else
			contacts.put(user, contact.getAddress().getURI().toString());
	}

	/** The answer body to an operator request from user, or null to refuse it (403). */
	String operatorRequest(String user, Map<String, String> request)
	{
		switch (String.valueOf(request.get("requesttype")))
		{
		case "balance":
			if (!contacts.containsKey(user))
				return null;
			return "balance=" + String.format(Locale.US, "%.2f", balances.get(user)) + "\nsms=" + sms;
		case "rate":
			if (!contacts.containsKey(user))
				return null;
			String number = String.valueOf(request.get("number"));
			String prefix = null;
			for (String p : prices.keySet())
				if (number.startsWith(p) && (prefix == null || p.length() > prefix.length()))
					prefix = p;
			return prefix == null ? "" : "duration=" + (int) (balances.get(user) / prices.get(prefix));
		case "sms": // sent for a registered user while operator SMS is on
			if (!contacts.containsKey(user) || !sms)
				return null;
			sent.add("sms to " + request.get("to") + ": " + request.get("compose"));
			return "";
		case "changestatus":
			if (!contacts.containsKey(user))
				return null;
			presence.put(user, request);
			return "";
		case "signup": // a new PIN, sent by SMS from the sign-up sender
		case "voicecall": // or read out in a call
			String signupNumber = String.valueOf(request.get("number"));
			String pin = String.format(Locale.US, "%04d", random.nextInt(10000));
			pins.put(signupNumber, pin);
			boolean bySms = "signup".equals(request.get("requesttype"));
			sent.add((bySms ? "sms from " + signupSender + " to " : "call to ") + signupNumber + ": " + pin);
			return bySms ? "requesttype=sms_ack" : "requesttype=call_ack";
		case "pinverification": // the right PIN (used once) creates the account
			String newUser = String.valueOf(request.get("number"));
			if (!String.valueOf(request.get("pin")).equals(pins.get(newUser)))
				return "requesttype=failure";
			pins.remove(newUser);
			addAccount(newUser, UUID.randomUUID().toString().substring(0, 8), balances.getOrDefault(newUser, 0.0));
			return "requesttype=success\nusername=" + newUser + "\npassword=" + passwords.get(newUser);
		default:
			return null;
		}
	}

	/** MESSAGE to a user (IMS). */
	void imsMessage(RequestEvent event, String to) throws Exception
	{
		Request request = event.getRequest();
		ims.add(user(request) + " to " + to + ": " + new String(request.getRawContent(), StandardCharsets.UTF_8));
		reply(event, Response.OK, null);
	}

	/** Sends an IMS from a number to a registered user (MESSAGE to the user's contact). */
	public void sendIms(String from, String to, String text) throws Exception
	{
		SipURI target = (SipURI) addressFactory.createURI(contacts.get(to));
		Request request = messageFactory.createRequest(target, Request.MESSAGE,
				provider.getNewCallId(), headerFactory.createCSeqHeader(1L, Request.MESSAGE),
				headerFactory.createFromHeader(addressFactory.createAddress(addressFactory.createSipURI(from, host)), UUID.randomUUID().toString()),
				headerFactory.createToHeader(addressFactory.createAddress(addressFactory.createSipURI(to, host)), null),
				List.of(headerFactory.createViaHeader(host, port, "udp", null)), headerFactory.createMaxForwardsHeader(70));
		request.setContent(text, headerFactory.createContentTypeHeader("text", "plain"));
		provider.getNewClientTransaction(request).sendRequest();
	}

	/** INVITE, ACK, BYE, CANCEL from a client. */
	void call(RequestEvent event) throws Exception
	{
		calls.request(event);
	}

	/** Responses to requests the switch sends (calls, IMS to clients). */
	@Override
	public void processResponse(ResponseEvent event)
	{
		try
		{
			calls.response(event);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void reply(RequestEvent event, int code, String body, Header... headers) throws Exception
	{
		ServerTransaction transaction = event.getServerTransaction();
		if (transaction == null)
			transaction = provider.getNewServerTransaction(event.getRequest());
		Response response = messageFactory.createResponse(code, event.getRequest());
		for (Header header : headers)
			response.addHeader(header);
		if (body != null)
			response.setContent(body, headerFactory.createContentTypeHeader("text", "plain"));
		transaction.sendResponse(response);
	}

	static String user(Request request)
	{
		return ((SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser();
	}

	static Map<String, String> parse(String text)
	{
		Map<String, String> map = new HashMap<>();
		for (String line : text.split("\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0)
				map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return map;
	}

	static String md5(String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@Override
	public void processTimeout(TimeoutEvent event)
	{
	}

	@Override
	public void processIOException(IOExceptionEvent event)
	{
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event)
	{
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event)
	{
	}
}
