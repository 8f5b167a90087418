/*
 * Builds the main dialer screen on an ITelMobileDialerGUI when run. It sets the main layout,
 * stores the key views in the activity's fields and attaches listeners to the delete key and the
 * number field. After that it updates the title and refreshes. The order is fixed: views are
 * assigned first, then the title is updated, then refreshRoot runs.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class MainViewInitializer implements Runnable
{
  final ITelMobileDialerGUI gui;

  MainViewInitializer(ITelMobileDialerGUI activity)
  {
    gui = activity;
  }

  @Override
  public final void run()
  {
    gui.setContentView(R.layout.main);
    // This must follow setContentView, because findViewById needs the inflated layout; the
    // activity itself handles long presses on delete.
    gui.findViewById(R.id.delete).setOnLongClickListener(gui);

    Configuration config = gui.getResources().getConfiguration();

    // Hide the on-screen keypad in landscape when a hardware keyboard is present
    if (config.keyboard != Configuration.KEYBOARD_NOKEYS
        && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      gui.findViewById(R.id.keypad).setVisibility(View.GONE);
    }

    gui.contactView = gui.findViewById(R.id.call);

    gui.operatorView = (DynamicTextView) gui.findViewById(R.id.operator);
    gui.statusView = (DynamicTextView) gui.findViewById(R.id.status);

    gui.numberView = (NumberView) gui.findViewById(R.id.number);
    // The watcher is attached only after numberView has been assigned.
    gui.numberView.addTextChangedListener(new NumberTextWatcher(this));

    gui.balanceView = (DynamicTextView) gui.findViewById(R.id.website);
    gui.rateView = (TextView) gui.findViewById(R.id.rate);
    gui.durationView = (TextView) gui.findViewById(R.id.duration);

    // Gives the number field focus, so key input goes to it.
    gui.numberView.requestFocus();
    gui.updateTitleFromRoot();

    // Runs last, once all view fields are assigned and the title and balance are shown.
    gui.refreshRoot();
  }
}
