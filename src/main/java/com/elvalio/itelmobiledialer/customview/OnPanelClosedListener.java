/*
 * Callback run when a panel is hidden, such as the call screen's DTMF pad.
 */
package com.elvalio.itelmobiledialer.customview;

public interface OnPanelClosedListener {
	void onPanelClosed();
}
