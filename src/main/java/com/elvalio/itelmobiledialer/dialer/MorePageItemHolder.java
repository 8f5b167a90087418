package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one more-page cell and the screen its icon opens, kept in the cell's tag.
 */
final class MorePageItemHolder
{
  TextView label;
  ImageView icon;
  Class action;
}
