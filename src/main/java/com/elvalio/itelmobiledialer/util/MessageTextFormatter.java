package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Formats a message or status note for display: links become clickable; null shows as empty.
 */
public final class MessageTextFormatter {
    private MessageTextFormatter() {
    }

    public static CharSequence format(Context context, String text) {
        SpannableString formatted = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(formatted, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return formatted;
    }
}
