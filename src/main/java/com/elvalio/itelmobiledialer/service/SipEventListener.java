/*
 * Hands each JAIN-SIP event to DialerService by SIP method and keeps no state apart from the
 * service it was built with. Requests are sorted by their own method. Responses are sorted by the
 * method named in their CSeq header. Of the timeouts, only those of MESSAGE client transactions
 * are passed on.
 */
package com.elvalio.itelmobiledialer.service;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipListener;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.header.CSeqHeader;
import javax.sip.message.Request;

/** JAIN-SIP callbacks (on JAIN-SIP's thread), handed to the service by method. */
final class SipEventListener implements SipListener
{
	final DialerService service;

	SipEventListener(DialerService service)
	{
		this.service = service;
	}

	@Override
	public void processRequest(RequestEvent event)
	{
		// INVITE, ACK, BYE and CANCEL all go to the call handler and MESSAGE goes to the message
		// handler. Any other method, OPTIONS for example, is dropped here.
		switch (event.getRequest().getMethod())
		{
		case Request.INVITE:
		case Request.ACK:
		case Request.BYE:
		case Request.CANCEL:
			service.onCallRequest(event);
			break;
		case Request.MESSAGE:
			service.onMessageRequest(event);
			break;
		default:
		}
	}

	@Override
	public void processResponse(ResponseEvent event)
	{
		ClientTransaction transaction = event.getClientTransaction();
		// A response that the stack could not match to a client transaction is dropped.
		if (transaction == null)
			return;
		// A response names the request it answers only in its CSeq header. Everything that is
		// neither REGISTER nor MESSAGE, such as INVITE or BYE, goes to onCallResponse with the
		// whole event.
		switch (((CSeqHeader) event.getResponse().getHeader(CSeqHeader.NAME)).getMethod())
		{
		case Request.REGISTER:
			service.onRegisterResponse(transaction, event.getResponse());
			break;
		case Request.MESSAGE:
			service.onMessageAnswer(transaction, event.getResponse());
			break;
		default:
			service.onCallResponse(event);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event)
	{
		// The server-transaction test runs first, so the client transaction is read only on a
		// client-side timeout. A MESSAGE that gets no answer reaches onMessageAnswer with a null
		// response.
		if (!event.isServerTransaction() && Request.MESSAGE.equals(event.getClientTransaction().getRequest().getMethod()))
			service.onMessageAnswer(event.getClientTransaction(), null);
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
