/*
 * Robolectric tests that walk the browsing screens against a RingtoneServer started fresh for each
 * test. They cover the home list and its title count, search, hot music with thumbnails and its
 * cache, the weekly and latest lists, categories, and paging and ordering. They also cover the
 * detail screen with its links, preview playback through MediaPlayer, and what a stopped server
 * looks like. Each step settles with StartApp.settle before asserting, so loads started by a click
 * are checked once they have finished.
 */
package com.sollelio.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.sollelio.ringtone.task.Ringtone;
import com.sollelio.ringtone.task.WoraraHelper;
import com.sollelio.ringtone.utils.FileCacheMan;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.RingtoneServer;
import stubs.StartApp;

/**
 * Native graphics give real bitmap pixels, which assertThumbnail needs to tell a loaded image from
 * the grey default.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends AppTestBase {

  @Test
  public void homeShowsItsListsAndTheServersTotal() throws Exception {
    HomeActivity home = launch(HomeActivity.class).get();
    ListView list = home.findViewById(android.R.id.list);
    String[] shown = { "Featured", "Hot Music", "Weekly Top Downloads", "Latest Added", "Categories", "Pop",
        "Hip Hop", "R&B", "Rock", "Funny", "Sound Effects", "All Categories", "My Ringtones", "My Downloads" };
    // The 14 rows include headers; each row shows either its Header view or its Text view, and the
    // visible one is compared.
    assertEquals(shown.length, list.getCount());
    for (int i = 0; i < shown.length; i++) {
      android.view.View row = list.getAdapter().getView(i, null, list);
      String header = text(row, R.id.Header), item = text(row, R.id.Text);
      assertEquals(shown[i], row.findViewById(R.id.Header).getVisibility() == android.view.View.VISIBLE ? header : item);
    }
    // The bracketed total comes from the server; with the server stopped the title is plain
    // Ringtones, as the last test checks.
    assertEquals("Ringtones (30)", home.getTitle().toString());
  }

  /**
   * Takes a row view, which the inherited text helper cannot, since that helper takes an Activity.
   */
  private static String text(android.view.View v, int id) {
    return ((android.widget.TextView) v.findViewById(id)).getText().toString();
  }

  @Test
  public void searchOpensMatchesAndAnEmptyBoxNothing() throws Exception {
    HomeActivity home = launch(HomeActivity.class).get();
    EditText box = home.findViewById(R.id.Keyword);
    // With an empty keyword the button starts nothing, so getNextStartedActivity returns null.
    box.setText("");
    click(home, R.id.SearchBtn);
    assertNull(shadowOf(home).getNextStartedActivity());
    box.setText("sick");
    click(home, R.id.SearchBtn);
    RingtoneListActivity results = next(home, RingtoneListActivity.class);
    assertEquals("Search Results", text(results, R.id.ViewTitle));
    assertEquals(2, rows(results));
    assertEquals("So Sick", row(results, 0));
    // Search results hide the order button, unlike the category list checked later.
    assertFalse(shown(results, R.id.OrderBtn));
    // the keyword is back in the box on the next start
    assertEquals("sick", ((EditText) launch(HomeActivity.class).get().findViewById(R.id.Keyword)).getText().toString());
  }

  @Test
  public void hotMusicShowsThumbnailsAndOpensASongsRingtones() throws Exception {
    // the list view hears of the first song as it arrives, so a touch or layout meanwhile finds it in step
    CountDownLatch hold = holdTasks();
    // The task held by holdTasks blocks AsyncTask's serial executor, so the load waits until setup
    // is over; after the countdown, rows arrive while the test runs one main-looper task at a
    // time.
    ListView arriving = Robolectric.buildActivity(HotMusicActivity.class).setup().get().findViewById(android.R.id.list);
    hold.countDown();
    // Up to 500 polls of 10 ms, stopping once the adapter reports a row; the ListView's own count
    // must already agree at that moment.
    for (int i = 0; i < 500 && arriving.getAdapter().getCount() == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).runOneTask();
    }
    assertEquals(1, arriving.getCount());
    // Lets the rest of that load finish before the next launch.
    StartApp.settle();
    HomeActivity home = launch(HomeActivity.class).get();
    clickRow(home, 1);
    HotMusicActivity hot = next(home, HotMusicActivity.class);
    ListView list = hot.findViewById(android.R.id.list);
    assertEquals(10, list.getCount());
    // Only the first visible child is checked; its pixel at (10, 10) must differ from the grey
    // placeholder.
    assertThumbnail(list.getChildAt(0).findViewById(R.id.Thumbnail));
    assertEquals("Old Phone Ring", ((Ringtone) list.getItemAtPosition(0)).mTitle);
    // Row 4 opens a list titled with that song, holding 2 rows.
    clickRow(hot, 4);
    RingtoneListActivity song = next(hot, RingtoneListActivity.class);
    assertEquals("Miss Independent", text(song, R.id.ViewTitle));
    assertEquals(2, rows(song));
  }

  @Test
  public void hotMusicComesWholeFromItsCache() throws Exception {
    String url = WoraraHelper.getHotMusicURL();
    // The second write to the same URL must replace the first, longer one entirely, so the read
    // returns exactly the second string with nothing left over.
    FileCacheMan.putStringCache(url, "[{\"song\":\"An older and longer list\",\"artist\":\"Someone\",\"image\":\"rt001.png\"}]");
    // Non-ASCII text with a line break and indentation checks that the cache keeps characters and
    // layout as written.
    String cached = "[\n  {\"song\": \"\u6708\u4eae\", \"artist\": \"\u9093\u4e3d\u541b\", \"image\": \"rt001.png\"}\n]";
    FileCacheMan.putStringCache(url, cached);
    assertEquals(cached, FileCacheMan.getStringCache(url, FileCacheMan.ONE_WEEK));
    // With the server stopped, the single row can come only from the cache.
    mServer.stop();
    HotMusicActivity hot = launch(HotMusicActivity.class).get();
    assertEquals(1, rows(hot));
    assertEquals("\u6708\u4eae", row(hot, 0));
  }

  @Test
  public void weeklyTopAndLatestOpenTheirLists() throws Exception {
    HomeActivity home = launch(HomeActivity.class).get();
    clickRow(home, 2);
    RingtoneListActivity weekly = next(home, RingtoneListActivity.class);
    assertEquals("Weekly Top Downloads", text(weekly, R.id.ViewTitle));
    assertEquals(7, rows(weekly));
    assertEquals("Lose Yourself", row(weekly, 0));
    // Clicks go to the same home activity; next reads whichever start is most recent.
    clickRow(home, 3);
    RingtoneListActivity latest = next(home, RingtoneListActivity.class);
    assertEquals("Latest Added", text(latest, R.id.ViewTitle));
    assertEquals(10, rows(latest));
  }

  @Test
  public void categoriesOpenTheirRingtones() throws Exception {
    HomeActivity home = launch(HomeActivity.class).get();
    clickRow(home, 5);
    RingtoneListActivity pop = next(home, RingtoneListActivity.class);
    assertEquals("Pop", text(pop, R.id.ViewTitle));
    assertEquals(6, rows(pop));
    clickRow(home, 11);
    // peek leaves the intent in place, so next can still consume it, and the copy rebuilds the
    // screen below.
    Intent allIntent = shadowOf(home).peekNextStartedActivity();
    CategoryActivity all = next(home, CategoryActivity.class);
    assertEquals(9, rows(all));
    // a rotation while the names still load starts their load again
    CountDownLatch hold = holdTasks();
    // The held executor keeps the name load queued across recreate; after release, the recreated
    // screen must still show all 9.
    ActivityController<CategoryActivity> loading = Robolectric.buildActivity(CategoryActivity.class, allIntent).setup();
    loading.recreate();
    hold.countDown();
    StartApp.settle();
    assertEquals(9, rows(loading.get()));
    // Row 1 of the all-categories list opens that category's ringtones.
    clickRow(all, 1);
    RingtoneListActivity country = next(all, RingtoneListActivity.class);
    assertEquals("Country", text(country, R.id.ViewTitle));
    assertEquals("Jolene", row(country, 0));
  }

  @Test
  public void ringtoneListPagesOrdersClosesAndSurvivesRotation() throws Exception {
    HomeActivity home = launch(HomeActivity.class).get();
    clickRow(home, 7);
    // Kept to rebuild the same list later for the rotation check.
    Intent intent = shadowOf(home).peekNextStartedActivity();
    RingtoneListActivity list = next(home, RingtoneListActivity.class);
    assertEquals("1", text(list, R.id.PageNo));
    assertEquals("Crazy in Love", row(list, 0));
    click(list, R.id.NextPage);
    // Page 1 holds 10 rows and page 2 holds 1, so this category has 11 ringtones.
    assertEquals(1, rows(list));
    assertEquals("2", text(list, R.id.PageNo));
    click(list, R.id.NextPage); // a short page is the last
    assertEquals("2", text(list, R.id.PageNo));
    click(list, R.id.PrePage);
    assertEquals(10, rows(list));
    assertEquals("1", text(list, R.id.PageNo));
    click(list, R.id.PrePage); // and the first has none before it
    assertEquals("1", text(list, R.id.PageNo));
    // Each tap moves to the next order: rating, date, downloads. The third tap returns to
    // downloads order, so the list's original first row leads again.
    String[] orders = { "Sorted by rating", "Sorted by date", "Sorted by downloads" };
    String[] firsts = { "Miss Independent", "So Sick", "Crazy in Love" };
    for (int i = 0; i < 3; i++) {
      click(list, R.id.OrderBtn);
      assertEquals(orders[i], ShadowToast.getTextOfLatestToast());
      assertEquals(firsts[i], row(list, 0));
    }
    // The back button finishes the screen.
    click(list, R.id.BackBtn);
    assertTrue(list.isFinishing());

    // a loaded list comes back after a rotation without asking the server again
    ActivityController<RingtoneListActivity> c = Robolectric.buildActivity(RingtoneListActivity.class, intent).setup();
    StartApp.settle();
    // The server stops only after the first load, so the rows after recreate come from saved
    // state, with no error toast.
    mServer.stop();
    ShadowToast.reset();
    c.recreate();
    StartApp.settle();
    assertEquals(10, rows(c.get()));
    assertTrue(shown(c.get(), R.id.OrderBtn));
    assertEquals(0, ShadowToast.shownToastCount());
  }

  @Test
  public void detailShowsTheRingtoneOpensItsListsAndHandsOnLinks() throws Exception {
    RingtoneDetailActivity detail = openDetail(launch(HomeActivity.class).get());
    String[] shownTexts = { "Crazy in Love", "Beyonce", "tonemaker", "R&B", "18700", "245KB", "2026-01-22" };
    int[] ids = { R.id.Title, R.id.Artist, R.id.Author, R.id.Category, R.id.Downloads, R.id.Size, R.id.Date };
    for (int i = 0; i < ids.length; i++) {
      assertEquals(shownTexts[i], text(detail, ids[i]));
    }
    // Compared within 0.3, so a value rounded to the bar's step still passes.
    assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.Rating)).getRating(), 0.3f);
    assertThumbnail(detail.findViewById(R.id.Thumbnail));
    // Detail rows 1 to 3 open lists for the author, the artist and the category, in that order.
    String[] lists = { "tonemaker", "Beyonce", "R&B" };
    for (int i = 0; i < 3; i++) {
      clickRow(detail, i + 1);
      assertEquals(lists[i], text(next(detail, RingtoneListActivity.class), R.id.ViewTitle));
    }
    click(detail, R.id.InfoBtn);
    Intent info = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, info.getAction());
    assertEquals("http://tones.example/mobile/artist/Beyonce", info.getDataString());
    click(detail, R.id.ShareBtn);
    // Share opens a chooser; the intent inside its EXTRA_INTENT carries the show link as text.
    Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("http://tones.example/mobile/show/rt014", share.getStringExtra(Intent.EXTRA_TEXT));
  }

  /**
   * The file link from rt014's detail; players registers media for this exact source so the shadow
   * player can prepare it.
   */
  private static final String LINK = "http://ringtone-server.example/ringtone/file/rt014.mp3";

  private static void preview(RingtoneDetailActivity detail) throws Exception {
    click(detail, R.id.PreviewBtn);
    // Preview prepares asynchronously, so this settles up to 100 times until the stop button
    // shows.
    for (int i = 0; i < 100 && !shown(detail, R.id.StopPreview); i++) {
      StartApp.settle();
    }
    assertTrue(shown(detail, R.id.StopPreview));
  }

  @Test
  public void previewPlaysTheLinkAndStops() throws Exception {
    List<MediaPlayer> players = players(LINK);
    RingtoneDetailActivity detail = openDetail(launch(HomeActivity.class).get());
    preview(detail);
    // Only the first player created is checked; stopping must take it to the END state.
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    click(detail, R.id.StopPreview);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    assertTrue(shown(detail, R.id.PreviewBtn));
  }

  @Test
  public void backKeyOnHomeStopsThePreview() throws Exception {
    List<MediaPlayer> players = players(LINK);
    HomeActivity home = launch(HomeActivity.class).get();
    preview(openDetail(home));
    // Back is pressed on home, not on the detail screen, and still stops the player both screens
    // share.
    home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
  }

  @Test
  public void serverDownShowsTheNetworkErrorAndTheListPagesBack() throws Exception {
    mServer.stop();
    HomeActivity home = launch(HomeActivity.class).get();
    // Without the server no total is fetched, so the title has no count.
    assertEquals("Ringtones", home.getTitle().toString());
    ((EditText) home.findViewById(R.id.Keyword)).setText("sick");
    click(home, R.id.SearchBtn);
    RingtoneListActivity list = next(home, RingtoneListActivity.class);
    assertEquals(0, rows(list));
    // A failed search leaves an empty list and shows the network-error toast.
    assertEquals(list.getString(R.string.ERR_NETWORK), ShadowToast.getTextOfLatestToast());

    // a page that fails leaves the footer, so the user can go back
    mServer = new RingtoneServer();
    clickRow(home, 7);
    RingtoneListActivity rnb = next(home, RingtoneListActivity.class);
    mServer.stop();
    click(rnb, R.id.NextPage);
    assertEquals(0, rows(rnb));
    assertTrue(shown(rnb, R.id.BtnPanel));
    // The page number has moved to 2 although the load failed, so PrePage returns to 1 and reloads
    // from the restarted server.
    assertEquals("2", text(rnb, R.id.PageNo));
    mServer = new RingtoneServer();
    click(rnb, R.id.PrePage);
    assertEquals(10, rows(rnb));
    assertEquals("1", text(rnb, R.id.PageNo));
  }
}
