/*
 * When the DTMF pad panel opens, swaps the pad button's image to the close icon, so the button now
 * offers to close the panel.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnPanelOpenedListener;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class DtmfPadCloseListener implements OnPanelOpenedListener {
	final CallFrameGUIActivity activity;

	DtmfPadCloseListener(final CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPanelOpened() {
		this.activity.dtmfPadButton.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
