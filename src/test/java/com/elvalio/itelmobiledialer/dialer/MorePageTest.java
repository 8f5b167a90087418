/*
 * Checks the "more" page grid and the info bar of the About and Rate screens. Taps go through real
 * touch dispatch, so a grid cell only counts when it is laid out and not covered. icon reads which
 * drawable resource the registration status background was made from; InviteFriendsTest uses it
 * too.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;
import com.elvalio.itelmobiledialer.dialogues.*;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.*;

@RunWith(AppTestRunner.class)
public class MorePageTest {
  @Test public void gridOfSquaresOpensEachScreen() {
    MorePageActivity a = Robolectric.setupActivity(MorePageActivity.class);
    GridView grid = a.findViewById(R.id.grid);
    Class[] screens = {InviteFriendsActivity.class, SignupActivity.class, PasswordChangeDialogue.class,
        AboutActivity.class, RateActivity.class, CallRoutingDialogue.class};
    assertEquals(6, grid.getChildCount());
    // Cell height is a third of the screen width, so a width of 1080 pixels gives 360.
    assertEquals(a.getResources().getDisplayMetrics().widthPixels / 3, grid.getChildAt(4).getHeight());
    for (int i = 0; i < 6; i++) {
      tap(grid.getChildAt(i));
      // Cell i opens screens[i], so the array order is the grid order.
      assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
  }

  /** A finger's tap at the centre of v where it shows in its window: a covered or empty view misses. */
  static void tap(View v) {
    shadowOf(Looper.getMainLooper()).idle();
    int[] at = new int[2];
    // Window coordinates, since the touch is dispatched to the root view.
    v.getLocationInWindow(at);
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
      v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  static int icon(Activity a) {
    return shadowOf(a.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId();
  }

  @Test public void aboutAndRateKeepTheirInfoBarCurrent() throws Exception {
    InviteFriendsTest.resetBroadcasts();
    // Set before each screen is created, so both start with the active icon.
    SignallingState.registered = true;
    for (Class<? extends Activity> screen : new Class[] {AboutActivity.class, RateActivity.class}) {
      Activity a = Robolectric.setupActivity(screen);
      Wait.until(() -> true);
      assertEquals(R.drawable.active, icon(a));
      // A registered=false broadcast turns the icon inactive and shows the status text.
      Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("registered", false);
      LocalBroadcastManager.getInstance(a).sendBroadcast(i.putExtra("status", "Not registered"));
      Wait.until(() -> true);
      assertEquals(R.drawable.inactive, icon(a));
      assertEquals("Not registered", ((TextView) a.findViewById(R.id.info)).getText().toString());
      a.finish();
    }
    LinearLayout about = (LinearLayout) ((FrameLayout) Robolectric.setupActivity(AboutActivity.class)
        .findViewById(android.R.id.content)).getChildAt(0);
    // The About layout's second child holds the about text.
    assertEquals(about.getContext().getString(R.string.about_text), ((TextView) about.getChildAt(1)).getText());
  }
}
