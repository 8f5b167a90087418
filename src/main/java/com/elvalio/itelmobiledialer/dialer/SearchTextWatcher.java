/*
 * Passes every edit of the search field to InviteFriendsFragment.filterContacts, so the invite
 * list is filtered again on each keystroke; the before and after callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the invite list by the text typed in the search field.
 */
final class SearchTextWatcher implements TextWatcher
{
  final InviteFriendsFragment fragment;

  SearchTextWatcher(InviteFriendsFragment f)
  {
    fragment = f;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // Sends the whole current text, not just the changed span given by start and count.
    fragment.filterContacts(s.toString());
  }

  @Override
  public final void afterTextChanged(Editable s)
  {
  }
}
