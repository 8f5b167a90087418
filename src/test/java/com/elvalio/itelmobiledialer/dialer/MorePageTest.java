package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.*;
import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.*;

@RunWith(AppTestRunner.class)
public class MorePageTest {
  @Before public void setUp() throws Exception {
    InviteFriendsTest.resetBroadcasts();
  }

  static int icon(Activity a) {
    return shadowOf(a.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId();
  }

  static String info(Activity a) {
    return ((TextView) a.findViewById(R.id.info)).getText().toString();
  }

  static void dialerSays(Activity a, boolean registered) {
    Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("registered", registered);
    LocalBroadcastManager.getInstance(a).sendBroadcast(i.putExtra("status", registered ? "Registered" : "Not registered"));
    Wait.until(() -> true);
  }

  @Test public void gridOfSquaresOpensEachScreen() {
    MorePageActivity a = Robolectric.setupActivity(MorePageActivity.class);
    GridView grid = a.findViewById(R.id.grid);
    Class[] screens = {InviteFriendsActivity.class, SignupActivity.class, PasswordChangeDialogue.class,
        AboutActivity.class, RateActivity.class};
    assertEquals(screens.length, grid.getChildCount());
    assertEquals(a.getResources().getDisplayMetrics().widthPixels / 3, grid.getChildAt(4).getHeight());
    for (int i = 0; i < screens.length; i++) {
      grid.getChildAt(i).findViewById(R.id.menu_icon).performClick();
      assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
    assertEquals("Rate", ((TextView) grid.getChildAt(4).findViewById(R.id.menu_icon_text)).getText().toString());
  }

  @Test public void aboutShowsItsTextAndTheRegistrationIcon() {
    SignallingState.registered = true;
    AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
    Wait.until(() -> true);
    assertEquals(R.drawable.active, icon(a));
    LinearLayout page = (LinearLayout) ((FrameLayout) a.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(a.getString(R.string.about_text), ((TextView) page.getChildAt(1)).getText().toString());
    dialerSays(a, false);
    assertEquals(R.drawable.inactive, icon(a));
  }

  @Test public void rateKeepsItsInfoBarCurrent() {
    SignallingState.registered = false;
    RateActivity a = Robolectric.setupActivity(RateActivity.class);
    Wait.until(() -> true);
    assertEquals(R.drawable.inactive, icon(a));
    dialerSays(a, true);
    assertEquals("Registered", info(a));
    assertEquals(R.drawable.active, icon(a));
  }
}
