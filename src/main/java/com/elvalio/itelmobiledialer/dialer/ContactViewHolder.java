package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one invite row, kept in the row's tag.
 */
final class ContactViewHolder
{
  TextView nameText;
  CheckBox inviteCheckBox;
  ImageView contactImage;
  View rowView;
  boolean firstInSection;
  long contactId;
}
