/*
 * Polls QualityMeter once a second during a call and shows a good, medium or bad label and
 * presence icon on the call screen. The meter's counters are reset after each reading.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;

import com.elvalio.itelmobiledialer.media.QualityMeter;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class CallQualityTimer extends CountDownTimer{
	final CallFrameGUIActivity activity;
	CallQualityTimer(CallFrameGUIActivity callActivity) {
		// Integer.MAX_VALUE milliseconds is about 24.8 days, so the timer keeps ticking for any
		// realistic call length. onFinish does nothing.
		super(Integer.MAX_VALUE, 1000);
		activity=callActivity;
	}
	@Override
	public final void onFinish() {}
	@Override
	public final void onTick(long millisUntilFinished) {
		int quality = QualityMeter.getQuality();
		Log.i("jsmith", "quality is "+quality);
		// Lower readings are better: a reading of 7 shows good, 15 shows medium, and 20 or more
		// shows bad.
		if(quality < 10)
		{
			activity.qualityText.setText( activity.getString(R.string.quality_good));
			activity.qualityIcon.setBackgroundResource(android.R.drawable.presence_online);
		}
		else if(quality < 20)
		{
			activity.qualityText.setText( activity.getString(R.string.quality_medium));
			activity.qualityIcon.setBackgroundResource(android.R.drawable.presence_away);
		}
		else
		{
			activity.qualityText.setText( activity.getString(R.string.quality_bad));
			activity.qualityIcon.setBackgroundResource(android.R.drawable.presence_busy);
		}
		QualityMeter.resetCounters();
	}
}
