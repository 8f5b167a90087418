package com.elvalio.itelmobiledialer.dialer;

/**
 * One cell of the more page: its icon, its title and the screen it opens.
 */
final class MorePageItem
{
  final int iconResId;
  final int title;
  final Class action;

  MorePageItem(int icon, int titleResId, Class screen)
  {
    iconResId = icon;
    title = titleResId;
    action = screen;
  }
}
