package com.elvalio.itelmobiledialer.dialer;

/**
 * A screen with the info bar (info text and registration icon) that InviteReceiver keeps current.
 */
interface InfoBarScreen
{
  void postMessage(String message);

  void setIconActive(boolean active);
}
