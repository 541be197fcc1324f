/*
 * Robolectric tests for the artist screen and the app-offer dialog. The first two drive paging,
 * opening a detail, the downloads menu, ordering, a rotation with the server stopped, and the back
 * key stopping the shared player. The others set the run counter in shared preferences and launch
 * a screen. They then check whether the offer dialog built from the feeds file appears, what its
 * buttons open, and that a feed whose first entry has show 0 offers nothing.
 */
package com.sollelio.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.StartApp;

public class ArtistTest extends AppTestBase {

  @Test
  public void artistEditionPagesOpensDetailAndDownloads() throws Exception {
    // Launched with no extras, the screen shows 10 rows on page 1 and the remaining 2 on page 2.
    ArtistActivity artist = launch(ArtistActivity.class).get();
    assertEquals("NeYo Ringtone", text(artist, R.id.ViewTitle));
    assertEquals(10, rows(artist));
    click(artist, R.id.NextPage);
    assertEquals(2, rows(artist));
    assertEquals("2", text(artist, R.id.PageNo));
    click(artist, R.id.PrePage);
    assertEquals(10, rows(artist));
    assertEquals("1", text(artist, R.id.PageNo));
    clickRow(artist, 0);
    RingtoneDetailActivity detail = next(artist, RingtoneDetailActivity.class);
    assertEquals("Miss Independent", text(detail, R.id.Title));
    // Only the started intent is checked; the downloads screen is never opened here.
    shadowOf(artist).clickMenuItem(R.id.menu_downloaded);
    assertEquals(MyDownloadActivity.class.getName(), shadowOf(artist).getNextStartedActivity().getComponent().getClassName());
    // started as a list that is not a search, its order button asks for the next order
    ArtistActivity.startActivity(artist, "NeYo", null, false);
    ArtistActivity ordered = next(artist, ArtistActivity.class);
    click(ordered, R.id.OrderBtn);
    assertEquals("Sorted by rating", ShadowToast.getTextOfLatestToast());
    assertEquals("Let Me Love You", row(ordered, 1));
  }

  @Test
  public void artistEditionSurvivesRotationAndBackStopsPlayback() throws Exception {
    List<MediaPlayer> players = players("x.mp3");
    ActivityController<ArtistActivity> c = launch(ArtistActivity.class);
    // The server stops before recreate, so the 10 rows must come back from saved state: a new
    // request would fail and show a toast.
    mServer.stop();
    ShadowToast.reset();
    c.recreate();
    StartApp.settle();
    assertEquals(10, rows(c.get()));
    assertEquals(0, ShadowToast.shownToastCount());
    ((RingtoneApp) c.get().getApplication()).mPlayer.play(null, "x.mp3");
    c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
  }

  /**
   * Writes the run counter the offer logic reads, using the preferences file name and key the app
   * uses.
   */
  private static void setRunTimes(int n) {
    RuntimeEnvironment.getApplication().getSharedPreferences("Setting.com.sollelio.ringtone", 0).edit()
        .putInt("run_time", n).commit();
  }

  /**
   * Returns the dialog only while it is showing. ShadowAlertDialog.reset keeps a dialog from an
   * earlier launch from being returned.
   */
  private static AlertDialog offer(Class<? extends Activity> cls, int runTimes) throws Exception {
    ShadowAlertDialog.reset();
    setRunTimes(runTimes);
    launch(cls);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  @Test
  public void newAppOfferShowsOnTheNamedStartsOnceTheFeedIsDownloaded() throws Exception {
    // the first start reads the bundled feed, which offers nothing, and downloads the server's
    assertNull(offer(ArtistActivity.class, 0));
    // Polls up to 100 times at 50 ms, about 5 seconds, until the feeds file matches the server's
    // feed byte for byte, since the download completes off the test thread.
    File feeds = new File(RuntimeEnvironment.getApplication().getFilesDir(), "feeds");
    String served = new String(Files.readAllBytes(Paths.get("stubs/feed.json")));
    for (int i = 0; i < 100 && !(feeds.exists() && served.equals(new String(Files.readAllBytes(feeds.toPath())))); i++) {
      Thread.sleep(50);
    }
    // Run count 6 on the artist screen and 5 on home offer nothing, while 8 on home and 5 on the
    // artist screen do, so the two screens offer at different counts.
    assertNull(offer(ArtistActivity.class, 6));
    assertNull(offer(HomeActivity.class, 5));
    AlertDialog home = offer(HomeActivity.class, 8);
    assertEquals("Wallpapers", shadowOf(home).getTitle().toString());
    AlertDialog dialog = offer(ArtistActivity.class, 5);
    assertEquals("Wallpapers", shadowOf(dialog).getTitle().toString());
    assertEquals("Thousands of free wallpapers for your phone.", shadowOf(dialog).getMessage().toString());
    // Positive and neutral both open the entry's market Uri; the dialog is offered again after
    // each so the next button has a showing one.
    for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL }) {
      dialog.getButton(button).performClick();
      StartApp.settle();
      Intent view = shadowOf(dialog.getOwnerActivity()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("market://details?id=com.example.wallpapers", view.getDataString());
      dialog = offer(ArtistActivity.class, 5);
    }
    // The negative button only dismisses the dialog.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    StartApp.settle();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void feedWhoseFirstEntryHasShowZeroShowsNothing() throws Exception {
    mServer.stop();
    // With the server stopped, this hand-written feed is the one the app reads, and its show value
    // of 0 suppresses the offer at run count 0 on both screens.
    try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("feeds", 0)) {
      out.write("[{\"name\":\"Wallpapers\",\"descript\":\"d\",\"uri\":\"market://x\",\"show\":\"0\"}]".getBytes());
    }
    assertNull(offer(ArtistActivity.class, 0));
    assertNull(offer(HomeActivity.class, 0));
  }
}
