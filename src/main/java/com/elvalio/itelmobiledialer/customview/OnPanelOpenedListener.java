/*
 * Callback run when a panel is shown, such as the call screen's DTMF pad.
 */
package com.elvalio.itelmobiledialer.customview;

public interface OnPanelOpenedListener {
	void onPanelOpened();
}
