package com.sollelio.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.RingtoneServer;
import stubs.StartApp;

/** Runs each test against a fresh stand-in server, and opens screens as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected RingtoneServer mServer;

  @Before
  public void startServer() throws Exception {
    mServer = new RingtoneServer();
  }

  @After
  public void stopServer() throws Exception {
    mServer.stop();
  }

  protected static <T extends Activity> ActivityController<T> launch(Class<T> cls) throws Exception {
    ActivityController<T> c = Robolectric.buildActivity(cls).setup();
    StartApp.settle();
    return c;
  }

  /** Opens the screen that {@code from} started last, which must be of class {@code cls}. */
  protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    StartApp.settle();
    return activity;
  }

  /** Home, the R&B category, then its most downloaded ringtone: Crazy in Love, rt014. */
  protected static RingtoneDetailActivity openDetail(HomeActivity home) throws Exception {
    clickRow(home, 7);
    RingtoneListActivity list = next(home, RingtoneListActivity.class);
    clickRow(list, 0);
    return next(list, RingtoneDetailActivity.class);
  }

  protected static void click(Activity a, int id) throws Exception {
    a.findViewById(id).performClick();
    StartApp.settle();
  }

  protected static void clickRow(Activity a, int position) throws Exception {
    ListView list = a.findViewById(android.R.id.list);
    list.performItemClick(null, position, list.getItemIdAtPosition(position));
    StartApp.settle();
  }

  protected static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  protected static boolean shown(Activity a, int id) {
    return a.findViewById(id).getVisibility() == View.VISIBLE;
  }

  protected static int rows(Activity a) {
    return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
  }
}
