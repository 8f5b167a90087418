/*
 * Exercises the phone-book tab of RootActivity under Robolectric against a freshly seeded
 * ContactsProviderStub. It covers the pager tabs and indicators, opening a contact as a one-pane
 * ShowDetailsActivity or, on a large screen, in the ShowDetailsFragment pane, favourite toggling,
 * back handling and the number actions. setUp resets LocalBroadcastManager and registers a
 * receiver that records into sent every intent on the dialerguiintent action. It then registers
 * and seeds the provider, builds RootActivity and selects the phonebook tab before reading that
 * tab's activity. Most steps are followed by idle, so work posted to the main looper has run
 * before an assertion.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.ContactsProviderStub;

/** The phone-book tab over the contacts stand-in; the engine is a recording receiver. */
@RunWith(stubs.AppTestRunner.class)
public class PhoneBookTest {
  final Application app = RuntimeEnvironment.getApplication();
  /**
   * Intents the app broadcast to its engine, in arrival order; sentFor reads the first one that
   * carries a given extra.
   */
  final List<Intent> sent = new ArrayList<>();
  ActivityController<RootActivity> root;
  PhoneBookContainerActivity book;
  /**
   * Id returned by addContact for Ann Able; the stub also gives her the lookup key "lookup-" plus
   * this id.
   */
  long ann;
  /**
   * star() compares the fav button's background source resource with these two framework
   * drawables.
   */
  static final int ON = android.R.drawable.btn_star_big_on, OFF = android.R.drawable.btn_star_big_off;

  @Before public void setUp() {
    // Clearing the cached singleton makes getInstance build a new manager, so receivers registered
    // in earlier tests do not get this test's broadcasts.
    ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { sent.add(i); }
    }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    // Registration runs the stub's onCreate, which drops its database, so contacts must be added
    // only after this call.
    Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
    // The tests that tap the second number expect exactly its digits: "+44 (20) 7946-0958" gives
    // 442079460958.
    ann = ContactsProviderStub.addContact("Ann Able", new String[] {"+1 555 0100", "+44 (20) 7946-0958"}, null);
    // Sorted by display name, Ann comes first, so list position 0 is her.
    ContactsProviderStub.addContact("Bob Best", new String[] {"123"}, null);
    root = Robolectric.buildActivity(RootActivity.class).setup();
    // The tab is made current before its activity is looked up by the same tag.
    root.get().getTabHost().setCurrentTabByTag("phonebook");
    book = (PhoneBookContainerActivity) root.get().getLocalActivityManager().getActivity("phonebook");
    idle();
  }

  /**
   * Runs a one-pane details activity for the intent through create, start and resume.
   */
  ShowDetailsActivity details(Intent i) { return Robolectric.buildActivity(ShowDetailsActivity.class, i).setup().get(); }
  /**
   * Carries only _id, unlike the intent the list sends, which also has the lookup key.
   */
  Intent contact() { return new Intent(app, ShowDetailsActivity.class).putExtra("_id", ann); }
  static byte[] png(int w, int h) throws IOException {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // Type 1 is BufferedImage.TYPE_INT_RGB; the image is blank, and only its size matters.
    ImageIO.write(new BufferedImage(w, h, 1), "png", png);
    return png.toByteArray();
  }
  /**
   * Counts this process's open descriptors whose target contains "contact-photo", the name of the
   * stub's cache file. A descriptor that cannot be read counts as not matching.
   */
  static long openPhotos() throws IOException {
    try (var fds = Files.list(Paths.get("/proc/self/fd"))) {
      return fds.filter(f -> { try { return Files.readSymbolicLink(f).toString().contains("contact-photo"); } catch (IOException e) { return false; } }).count();
    }
  }
  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  /**
   * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". In these tests,
   * page 0 is the contacts list and page 1 the favourites.
   */
  Fragment page(int i) { return book.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i); }
  /**
   * Relies on the page's root view having the ListView as its first child.
   */
  static ListView list(Fragment f) { return (ListView) ((ViewGroup) f.getView()).getChildAt(0); }
  static void tap(ListView l, int pos) { shadowOf(l).performItemClick(pos); idle(); }
  String sentFor(String key) { for (Intent i : sent) if (i.hasExtra(key)) return i.getStringExtra(key); return null; }
  /**
   * Pops the next started activity and asserts its target class. If nothing was started, the null
   * intent makes the test fail.
   */
  Intent started(Class<?> c) { Intent i = shadowOf(app).getNextStartedActivity(); assertEquals(c.getName(), i.getComponent().getClassName()); return i; }
  static String text(View v) { return ((TextView) v.findViewById(R.id.display_name)).getText().toString(); }
  int vis(int id) { return book.findViewById(id).getVisibility(); }
  static int star(Activity a) { return shadowOf(a.findViewById(R.id.fav).getBackground()).getCreatedFromResId(); }

  @Test public void tabsAndSwipesMoveThePagerAndIndicators() {
    ViewPager pager = (ViewPager) book.findViewById(R.id.viewPager);
    book.findViewById(R.id.favourites).performClick();
    assertEquals(1, pager.getCurrentItem());
    assertEquals(View.INVISIBLE, vis(R.id.contacts_indicator));
    // The pager is moved directly, with no tab click, so the indicators must follow page changes
    // as well.
    pager.setCurrentItem(0); // a swipe
    assertEquals(View.VISIBLE, vis(R.id.contacts_indicator));
    assertEquals(View.INVISIBLE, vis(R.id.favourites_indicator));
  }

  @Test public void contactOpensDetailsWhereStarTogglesAndSecondNumberCalls() throws Exception {
    ContactsProviderStub.setPhoto(ann, png(40, 10));
    tap(list(page(0)), 0);
    Intent next = started(ShowDetailsActivity.class);
    assertEquals(ann, next.getLongExtra("_id", -1));
    // The lookup key passed on is the one the stub stored for Ann.
    assertEquals("lookup-" + ann, next.getStringExtra("lookup"));
    ShowDetailsActivity d = details(next);
    assertEquals("Ann Able", text(d.findViewById(android.R.id.content)));
    // 40x10 photo on a 320 px screen: 80 px, under the 160 dp band
    assertEquals(80, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.contact_image)).getDrawable()).getBitmap().getHeight());
    assertEquals(OFF, star(d));
    d.findViewById(R.id.fav).performClick();
    assertEquals("Favourite added...", ShadowToast.getTextOfLatestToast());
    assertEquals(ON, star(d));
    // Pausing and resuming the root makes the favourites page reload, so it now lists the starred
    // contact.
    root.pause().resume(); // back from details
    idle();
    assertEquals(1, list(page(1)).getCount());
    d.findViewById(R.id.fav).performClick(); // and off again
    assertEquals("Favourite removed...", ShadowToast.getTextOfLatestToast());
    assertEquals(OFF, star(d));
    // Position 1 is the second number; tapping it opens the options panel.
    tap(d.phoneNumberList, 1);
    assertEquals(View.VISIBLE, d.optionsLayout.getVisibility());
    d.findViewById(R.id.call_button).performClick();
    idle();
    // The call request carries only the number's digits, and the details activity finishes
    // afterwards.
    assertEquals("442079460958", sentFor("startcall"));
    assertTrue(d.isFinishing());
  }

  @Test public void backClosesTheNumberPanelFirstThenLeaves() {
    ShowDetailsActivity d = details(contact());
    tap(d.phoneNumberList, 0);
    // The first back only hides the panel; the second finishes the activity.
    d.onBackPressed();
    assertEquals(View.GONE, d.optionsLayout.getVisibility());
    assertFalse(d.isFinishing());
    d.onBackPressed();
    assertTrue(d.isFinishing());
    book.onBackPressed(); // one-pane list in the tab: back goes to the dial pad
    assertEquals(0, root.get().getTabHost().getCurrentTab());
  }

  /**
   * A dialpad-action broadcast naming StartActivity makes the details activity start RootActivity
   * with that name in activity_to_start and then finish.
   */
  @Test public void dialerAnswerNamingStartActivityReopensRoot() {
    ShowDetailsActivity d = details(contact());
    LocalBroadcastManager.getInstance(app).sendBroadcast(
        new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("activity", "StartActivity"));
    idle();
    assertEquals("StartActivity", started(RootActivity.class).getStringExtra("activity_to_start"));
    assertTrue(d.isFinishing());
  }

  /**
   * The large qualifier selects the two-pane layout, so a tap fills the details fragment and
   * starts no activity.
   */
  @Test @Config(qualifiers = "large")
  public void twoPaneShowsTheContactInThePaneAndRefreshesFavourites() throws Exception {
    ContactsProviderStub.setPhoto(ann, png(4000, 100));
    // Baseline descriptor count, taken before any photo stream is opened.
    long open = openPhotos();
    tap(list(page(0)), 0);
    assertNull(shadowOf(app).getNextStartedActivity());
    ShowDetailsFragment pane = (ShowDetailsFragment) book.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
    assertEquals("Ann Able", text(pane.getView()));
    assertEquals(open, openPhotos()); // each photo stream read is closed
    // a photo wider than the pane keeps its aspect
    assertEquals(pane.croppedPhoto.getWidth() / 40, pane.croppedPhoto.getHeight());
    pane.getView().findViewById(R.id.fav).performClick();
    ((ViewPager) book.findViewById(R.id.viewPager)).setCurrentItem(1);
    assertEquals(1, list(page(1)).getCount());
    tap(pane.phoneNumberList, 1);
    // The IMS button sends the second number's digits as startims and closes the options panel.
    pane.getView().findViewById(R.id.ims_button).performClick();
    idle();
    assertEquals("442079460958", sentFor("startims"));
    assertEquals(View.GONE, pane.optionsLayout.getVisibility());
  }
}
