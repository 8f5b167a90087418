/*
 * Holds the views of one IMS history row as plain fields; it has no behaviour of its own.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one IMS history row.
 */
final class HistoryViewHolder {
    TextView headerText, nameText, numberText, timeText, messageText, notificationText;
    ImageView typeIcon, contactImage;
    LinearLayout contentLayout, headerLayout;
}
