package com.sollelio.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelio.ringtone.task.Ringtone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.RingtoneServer;
import stubs.StartApp;

/** Runs each test against a fresh stand-in server, and opens screens as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected RingtoneServer mServer;

  @Before
  public void startServer() throws Exception {
    // Each test gets its own server. Tests that stop it midway start a new RingtoneServer to bring
    // it back.
    mServer = new RingtoneServer();
  }

  @After
  public void stopServer() throws Exception {
    mServer.stop();
  }

  protected static <T extends Activity> ActivityController<T> launch(Class<T> cls) throws Exception {
    // setup takes the screen through create, start and resume. The settle lets the loads it
    // started finish before any assertion.
    ActivityController<T> c = Robolectric.buildActivity(cls).setup();
    StartApp.settle();
    return c;
  }

  /** Opens the screen that {@code from} started last, which must be of class {@code cls}. */
  protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
    // getNextStartedActivity consumes the intent, so each start can be opened only once. Tests
    // that rebuild a screen peek at the intent first.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    StartApp.settle();
    return activity;
  }

  /** Home, the R&B category, then its most downloaded ringtone: Crazy in Love, rt014. */
  protected static RingtoneDetailActivity openDetail(HomeActivity home) throws Exception {
    // Row 7 counts the header rows, which are list rows too.
    clickRow(home, 7);
    RingtoneListActivity list = next(home, RingtoneListActivity.class);
    clickRow(list, 0);
    return next(list, RingtoneDetailActivity.class);
  }

  /** Holds back the tasks that the app starts next until the latch is counted down. */
  protected static CountDownLatch holdTasks() {
    CountDownLatch hold = new CountDownLatch(1);
    // The serial executor runs one task at a time, so this blocking task holds every later task
    // behind it. Tasks run on other executors are not held.
    AsyncTask.SERIAL_EXECUTOR.execute(() -> {
      try {
        hold.await();
      } catch (InterruptedException e) {
        // released
      }
    });
    return hold;
  }

  protected static void click(Activity a, int id) throws Exception {
    a.findViewById(id).performClick();
    StartApp.settle();
  }

  protected static void clickRow(Activity a, int position) throws Exception {
    ListView list = a.findViewById(android.R.id.list);
    // The id comes from the adapter, so onListItemClick receives the same id a real tap would.
    list.performItemClick(null, position, list.getItemIdAtPosition(position));
    StartApp.settle();
  }

  /** Gives Robolectric's MediaPlayer the media at {@code source} and collects the players made. */
  protected static List<MediaPlayer> players(String source) {
    List<MediaPlayer> players = new ArrayList<>();
    // Each call replaces the create listener. Players are collected in creation order, so get(0)
    // is the first one made.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    // MediaInfo(30000, 0) gives the media a 30000 ms duration and no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(30000, 0));
    return players;
  }

  /** The image view shows a loaded thumbnail, not the grey default. */
  protected static void assertThumbnail(View thumb) {
    // Only the pixel at (10, 10) is checked against opaque grey, so a thumbnail with exactly that
    // colour there would fail.
    assertTrue(((BitmapDrawable) ((ImageView) thumb).getDrawable()).getBitmap().getPixel(10, 10) != 0xff9e9e9e);
  }

  protected static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  protected static boolean shown(Activity a, int id) {
    return a.findViewById(id).getVisibility() == View.VISIBLE;
  }

  protected static String row(Activity a, int position) {
    return ((Ringtone) ((ListView) a.findViewById(android.R.id.list)).getItemAtPosition(position)).mTitle;
  }

  protected static int rows(Activity a) {
    return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
  }
}
