package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Adds or removes the row's contact id (a Long) in the adapter's checked ids.
 */
final class ContactCheckedListener implements CompoundButton.OnCheckedChangeListener
{
  final ContactsCursorAdapter adapter;

  ContactCheckedListener(ContactsCursorAdapter a)
  {
    adapter = a;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked)
  {
    Long id = ((ContactViewHolder) ((View) button.getParent()).getTag()).contactId;
    adapter.checkedIds.remove(id);
    if (checked)
      adapter.checkedIds.add(id);
  }
}
