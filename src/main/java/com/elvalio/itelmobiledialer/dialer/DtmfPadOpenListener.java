/*
 * When the DTMF pad panel closes, swaps the pad button's image back to the open icon. It is the
 * counterpart of the panel-opened listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnPanelClosedListener;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class DtmfPadOpenListener implements OnPanelClosedListener {
	final CallFrameGUIActivity activity;

	DtmfPadOpenListener(final CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPanelClosed() {
		this.activity.dtmfPadButton.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
	}
}
