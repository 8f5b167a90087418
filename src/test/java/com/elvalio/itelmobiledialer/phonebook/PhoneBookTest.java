package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.PhoneBookUtil;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.ContactsProviderStub;

/** The phone-book tab over the contacts stand-in; the engine is a receiver recording what it is sent. */
@RunWith(stubs.AppTestRunner.class)
public class PhoneBookTest {
  final Context app = RuntimeEnvironment.getApplication();
  final List<Intent> sent = new ArrayList<>();
  ActivityController<RootActivity> root;
  PhoneBookContainerActivity book;
  long ann;

  @Before public void setUp() {
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { sent.add(i); }
    }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
    ann = ContactsProviderStub.addContact("Ann Able", new String[] {"+1 555 0100", "+44 (20) 7946-0958"}, null);
    ContactsProviderStub.addContact("Bob Best", new String[] {"123"}, null);
    root = Robolectric.buildActivity(RootActivity.class).setup();
    root.get().getTabHost().setCurrentTabByTag("phonebook");
    book = (PhoneBookContainerActivity) root.get().getLocalActivityManager().getActivity("phonebook");
    idle();
  }

  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  Fragment page(int i) { return book.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i); }
  static ListView list(Fragment f) { return (ListView) ((ViewGroup) f.getView()).getChildAt(0); }
  static void tap(ListView l, int pos) { shadowOf(l).performItemClick(pos); idle(); }
  String sentFor(String key) { for (Intent i : sent) if (i.hasExtra(key)) return i.getStringExtra(key); return null; }
  static int star(View v) { return shadowOf(v.findViewById(R.id.fav).getBackground()).getCreatedFromResId(); }

  @Test public void tabsAndSwipesMoveThePagerAndIndicators() {
    ViewPager pager = (ViewPager) book.findViewById(R.id.viewPager);
    book.findViewById(R.id.favourites).performClick();
    assertEquals(1, pager.getCurrentItem());
    assertEquals(View.INVISIBLE, book.findViewById(R.id.contacts_indicator).getVisibility());
    pager.setCurrentItem(0); // as a swipe ends
    assertEquals(View.VISIBLE, book.findViewById(R.id.contacts_indicator).getVisibility());
    assertEquals(View.INVISIBLE, book.findViewById(R.id.favourites_indicator).getVisibility());
  }

  @Test public void contactOpensDetailsWhereStarAndSecondNumberCallWork() {
    assertEquals(2, list(page(0)).getCount());
    tap(list(page(0)), 0);
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(ShowDetailsActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(ann, next.getLongExtra("_id", -1));
    assertEquals("lookup-" + ann, next.getStringExtra("lookup"));
    ActivityController<ShowDetailsActivity> c = Robolectric.buildActivity(ShowDetailsActivity.class, next).setup();
    ShowDetailsActivity details = c.get();
    assertEquals("Ann Able", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
    assertEquals(android.R.drawable.btn_star_big_off, star(details.getWindow().getDecorView()));
    details.findViewById(R.id.fav).performClick();
    assertEquals("Favourite added...", ShadowToast.getTextOfLatestToast());
    assertEquals(android.R.drawable.btn_star_big_on, star(details.getWindow().getDecorView()));
    root.pause().resume(); // back from the details screen
    idle();
    assertEquals(1, list(page(1)).getCount());
    tap(details.phoneNumberList, 1);
    assertEquals(View.VISIBLE, details.optionsLayout.getVisibility());
    details.findViewById(R.id.call_button).performClick();
    idle();
    assertEquals("442079460958", sentFor("startcall"));
    assertTrue(details.isFinishing());
  }

  @Test public void starRemovesAFavouriteAgain() {
    PhoneBookUtil.addToFavourite(app, "" + ann, "Ann Able");
    ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
        new Intent(app, ShowDetailsActivity.class).putExtra("name", "Ann Able").putExtra("_id", ann)).setup().get();
    assertEquals(android.R.drawable.btn_star_big_on, star(details.getWindow().getDecorView()));
    details.findViewById(R.id.fav).performClick();
    assertEquals("Favourite removed...", ShadowToast.getTextOfLatestToast());
    assertEquals(android.R.drawable.btn_star_big_off, star(details.getWindow().getDecorView()));
    assertFalse(PhoneBookUtil.isFavourite(app, "" + ann));
  }

  @Test public void backClosesTheNumberPanelFirstThenLeaves() {
    ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
        new Intent(app, ShowDetailsActivity.class).putExtra("_id", ann)).setup().get();
    tap(details.phoneNumberList, 0);
    details.onBackPressed();
    assertEquals(View.GONE, details.optionsLayout.getVisibility());
    assertFalse(details.isFinishing());
    details.onBackPressed();
    assertTrue(details.isFinishing());
    book.onBackPressed(); // one-pane list in the tab: back goes to the dial pad
    assertEquals(0, root.get().getTabHost().getCurrentTab());
  }

  @Test public void dialerAnswerNamingStartActivityReopensRoot() {
    ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class).setup().get();
    LocalBroadcastManager.getInstance(app).sendBroadcast(
        new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("activity", "StartActivity"));
    idle();
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("StartActivity", next.getStringExtra("activity_to_start"));
    assertTrue(details.isFinishing());
  }

  @Test @Config(qualifiers = "large")
  public void twoPaneShowsTheContactInThePaneAndRefreshesFavourites() {
    tap(list(page(0)), 0);
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    ShowDetailsFragment pane = (ShowDetailsFragment) book.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
    assertEquals("Ann Able", ((TextView) pane.getView().findViewById(R.id.display_name)).getText().toString());
    pane.getView().findViewById(R.id.fav).performClick();
    ((ViewPager) book.findViewById(R.id.viewPager)).setCurrentItem(1);
    assertEquals(1, list(page(1)).getCount());
    tap(pane.phoneNumberList, 1);
    pane.getView().findViewById(R.id.ims_button).performClick();
    idle();
    assertEquals("442079460958", sentFor("startims"));
    assertEquals(View.GONE, pane.optionsLayout.getVisibility());
  }
}
