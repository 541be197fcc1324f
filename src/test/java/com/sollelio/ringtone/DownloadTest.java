/*
 * Drives the app's download, playback, set-as-sound, delete and my-downloads screens under
 * Robolectric against the mServer field. download() clicks the download button and builds the
 * DownloadActivity from the intent that the detail screen started for result. It then calls
 * StartApp.settle() and passes that activity's result code back to the detail screen. downloaded()
 * does the same from a freshly opened home screen, and ContactTest reuses it. MediaStoreProvider
 * keeps inserted paths in a list in which position + 1 is the row id.
 */
package com.sollelio.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ProgressBar;

import com.sollelio.ringtone.task.DownloadTask;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.RingtoneServer;
import stubs.StartApp;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest extends AppTestBase {
  /**
   * The link for key rt014, fetched directly below to compare its bytes with the saved file.
   */
  private static final String LINK = "http://ringtone-server.example/ringtone/file/rt014.mp3";

  /** The device's media store: rows by path, each with its uri under the collection asked for. */
  public static class MediaStoreProvider extends ContentProvider {
    /**
     * Paths in insert order; the path at index i has row id i + 1.
     */
    final List<String> mPaths = new ArrayList<>();

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      MatrixCursor c = new MatrixCursor(new String[] { "_id" });
      // The path is expected as the first selection argument, and the selection text is ignored.
      // With one path stored, querying that path gives _id 1; any other path gives an empty
      // cursor.
      if (mPaths.contains(args[0])) {
        c.addRow(new Object[] { mPaths.indexOf(args[0]) + 1 });
      }
      return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      mPaths.add(values.getAsString("_data"));
      // The id is appended to whatever uri the app inserted into, so a first insert under an audio
      // media collection yields a uri ending /audio/media/1.
      return ContentUris.withAppendedId(uri, mPaths.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      // Changes nothing and reports one row.
      return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      // Removes by the path in the first argument; later paths move down one place, so their ids
      // shrink by one.
      return mPaths.remove(args[0]) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
      // Every uri is typed audio/mpeg.
      return "audio/mpeg";
    }
  }

  /** Downloads Crazy in Love from its detail screen and hands the download's result back. */
  static DownloadActivity download(RingtoneDetailActivity detail) throws Exception {
    click(detail, R.id.DownloadBtn);
    // The download button has to start an activity for result; its intent is the one the
    // DownloadActivity is built from.
    ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
    DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started.intent).setup().get();
    // The download activity is expected to have finished by itself once settle() returns.
    StartApp.settle();
    assertTrue(download.isFinishing());
    // The result code is handed back by hand with null data; the panel checks in the tests depend
    // on the detail screen receiving it.
    shadowOf(detail).receiveResult(started.intent, shadowOf(download).getResultCode(), null);
    return download;
  }

  static RingtoneDetailActivity downloaded() throws Exception {
    RingtoneDetailActivity detail = openDetail(launch(HomeActivity.class).get());
    download(detail);
    return detail;
  }

  @Test
  public void downloadStoresTheFileAndListsIt() throws Exception {
    RingtoneDetailActivity detail = openDetail(launch(HomeActivity.class).get());
    assertTrue(shown(detail, R.id.DownloadPanel));
    DownloadActivity download = download(detail);
    // A completed download leaves the progress bar at 100.
    assertEquals(100, ((ProgressBar) download.findViewById(R.id.Progress)).getProgress());
    assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
    byte[] served = new URL(LINK).openStream().readAllBytes();
    assertArrayEquals(served, Files.readAllBytes(DownloadTask.getDestFile("rt014").toPath()));
    assertTrue(shown(detail, R.id.SetPanel));
    assertFalse(shown(detail, R.id.DownloadPanel));
    // A fresh my-downloads screen shows one row for this one download.
    MyDownloadActivity mine = launch(MyDownloadActivity.class).get();
    assertEquals(1, rows(mine));
  }

  @Test
  public void downloadWithTheServerDownFailsAndLeavesNoFile() throws Exception {
    RingtoneDetailActivity detail = openDetail(launch(HomeActivity.class).get());
    // Stopped after the detail screen has loaded, so only the download itself meets the closed
    // server.
    mServer.stop();
    DownloadActivity download = download(detail);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(download).getResultCode());
    assertEquals(detail.getString(R.string.ERR_NETWORK), ShadowToast.getTextOfLatestToast());
    assertTrue(shown(detail, R.id.DownloadPanel));
    assertEquals(0, rows(launch(MyDownloadActivity.class).get()));
    // A new server lets the home and detail screens load again; the download panel showing there
    // means the failed download left no record.
    mServer = new RingtoneServer();
    assertTrue(shown(openDetail(launch(HomeActivity.class).get()), R.id.DownloadPanel));
    assertFalse(DownloadTask.getDestFile("rt014").exists());
  }

  @Test
  public void playAndStopTheDownloadedFile() throws Exception {
    // players is given the file's path before anything plays; the first entry is read after the
    // play click.
    List<MediaPlayer> players = players(DownloadTask.getDestFile("rt014").getAbsolutePath());
    RingtoneDetailActivity detail = downloaded();
    click(detail, R.id.PlayBtn);
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    assertTrue(shown(detail, R.id.StopBtn));
    click(detail, R.id.StopBtn);
    // END is the state after release, so stopping releases the player rather than only pausing it.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    assertTrue(shown(detail, R.id.PlayBtn));
  }

  @Test
  public void setAsRingtoneNotificationAndAlarm() throws Exception {
    MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    RingtoneDetailActivity detail = downloaded();
    // types and toasts pair by index, and that index is also the dialog item clicked: 0 ringtone,
    // 1 notification, 2 alarm.
    int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
    String[] toasts = { "set as ringtone", "set as notification sound", "set as alarm sound" };
    for (int which = 0; which < 3; which++) {
      click(detail, R.id.SetBtn);
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
      StartApp.settle();
      assertEquals("Crazy in Love " + toasts[which], ShadowToast.getTextOfLatestToast());
      // Reads the default the app wrote to the system settings for this type.
      Uri uri = RingtoneManager.getActualDefaultRingtoneUri(detail, types[which]);
      assertEquals("media", uri.getAuthority());
      assertTrue(uri.getPath().endsWith("/audio/media/1"));
    }
    // However the three sets used the media store, one path is left in it.
    assertEquals(1, media.mPaths.size());
  }

  @Test
  public void deleteRemovesTheFileAndItsRowAndCloses() throws Exception {
    RingtoneDetailActivity detail = downloaded();
    File file = DownloadTask.getDestFile("rt014");
    assertTrue(file.exists());
    click(detail, R.id.DeleteBtn);
    assertFalse(file.exists());
    // Deleting also clears the my-downloads list.
    assertEquals(0, rows(launch(MyDownloadActivity.class).get()));
    assertTrue(detail.isFinishing());
  }

  @Test
  public void myDownloadsOpensTheDetailWithTheServerDown() throws Exception {
    downloaded();
    // With the server down once the download is done, every field checked below has to come from
    // data kept on the device.
    mServer.stop();
    MyDownloadActivity mine = launch(MyDownloadActivity.class).get();
    clickRow(mine, 0);
    RingtoneDetailActivity detail = next(mine, RingtoneDetailActivity.class);
    assertEquals("Crazy in Love", text(detail, R.id.Title));
    assertEquals("tonemaker", text(detail, R.id.Author));
    assertEquals("2026-01-22", text(detail, R.id.Date));
    assertThumbnail(detail.findViewById(R.id.Thumbnail));
    assertTrue(shown(detail, R.id.SetPanel));
  }
}
