// Stand-in for the phone's radio: delivers a text SMS as the system does, an SMS_RECEIVED
// broadcast with one GSM 7-bit SMS-DELIVER PDU in "pdus".
package stubs;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;

public final class SmsRadio
{
	public static void deliver(Context context, String from, String text)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no SMSC, SMS-DELIVER, sender length, national numbering
		for (int b : new int[] {0, 4, from.length(), 0x81})
			pdu.write(b);
		String digits = from + "F";
		for (int i = 0; i + 1 < digits.length(); i += 2)
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		// PID 0, DCS 0 (GSM 7-bit), time stamp 2024-01-01 00:00:00, text length in septets
		for (int b : new int[] {0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0, text.length()})
			pdu.write(b);
		int bits = 0, acc = 0;
		for (char c : text.toCharArray())
		{
			acc |= (c & 0x7f) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
				pdu.write(acc & 0xff);
		}
		if (bits > 0)
			pdu.write(acc);
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}));
	}
}
