/*
 * Handles call-screen broadcasts by checking extras in a fixed priority. A duration string updates
 * the timer text. Failing that, a status string updates the status text and may start quality
 * metering or close the call screen. Failing both, finish or stop extras close it. Only the first
 * of duration or status found in an intent is acted on.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.media.QualityMeter;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class CallStatusReceiver extends BroadcastReceiver {
	final CallFrameGUIActivity activity;

    CallStatusReceiver(CallFrameGUIActivity act) {
        activity=act;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("display_duration");

        if(msg != null)
        {
            activity.durationText.setText(msg);
        }
        else
        {
            msg = intent.getStringExtra("display_status");

            if(msg != null)
            {
                activity.statusText.setText(msg);

                // Status text is matched against localized resource strings, ignoring case, so the
                // sender must use the same wording as R.string.connected or R.string.call_end.
                if(msg.equalsIgnoreCase( activity.getString(R.string.connected)))
                {
                    activity.onCallConnected();
                }
                else if(msg.equalsIgnoreCase( activity.getString(R.string.call_end)))
                {
                    activity.closeCallFrame();
                }
                // A connected status also starts QualityMeter and the once-a-second quality timer,
                // and shows the quality panel.
                if(msg.equalsIgnoreCase( activity.getString(R.string.connected)))
                {
                    QualityMeter.startMeasuring();
                    activity.qualityTimer.start();
                    activity.qualityView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                msg = intent.getStringExtra("call_finish");

                if(msg != null)
                {
                    activity.closeCallFrame();
                }

                // call_finish and stop_dialogue are checked independently, so an intent carrying
                // both calls closeCallFrame twice.
                msg = intent.getStringExtra("stop_dialogue");

                if(msg != null)
                {
                    activity.closeCallFrame();
                }
            }
        }
    }
}
