package stubs;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone's radio: delivers a text SMS as the system does, an
 * android.provider.Telephony.SMS_RECEIVED broadcast carrying one GSM 7-bit SMS-DELIVER PDU in "pdus".
 */
public final class SmsRadio {
    private SmsRadio() {}

    public static void deliver(Context context, String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu(from, text)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    /** SMS-DELIVER: no SMSC, numeric sender (national), PID 0, DCS 0 (GSM 7-bit), a fixed time stamp. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        for (int b : new int[] {0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00}) {
            out.write(b);
        }
        out.write(text.length());
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }
}
