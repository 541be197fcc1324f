/*
 * Tests assigning a downloaded ringtone to a contact. ContactsProvider is registered under the
 * contacts authority, answers every query with up to two fixed rows, and records each update's
 * custom ringtone under the id taken from the update's uri. assign() registers DownloadTest's
 * media store provider, downloads through the detail screen and clicks the assign button. Each
 * test registers ContactsProvider, and sets mEmpty, before calling assign(), so that state is in
 * place before the chooser opens.
 */
package com.sollelio.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactTest extends AppTestBase {

  /** The device's contacts: names by id, and the custom ringtones written to them. */
  public static class ContactsProvider extends ContentProvider {
    final String[] mNames = { "Alice", "Bob" };
    /**
     * A custom ringtone value for each contact id; a second update to the same id replaces the
     * first.
     */
    final Map<Long, String> mRingtones = new HashMap<>();
    /**
     * When true, query gives the two columns with no rows.
     */
    boolean mEmpty = false;

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      // The uri, projection, selection and sort order are ignored.
      MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
      for (int i = 0; !mEmpty && i < mNames.length; i++) {
        // Ids are 1-based positions: Alice gets 1 and Bob gets 2.
        c.addRow(new Object[] { i + 1, mNames[i] });
      }
      return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      // ContentUris.parseId reads the id from the uri's last path segment; every update reports
      // one row changed.
      mRingtones.put(ContentUris.parseId(uri), values.getAsString(Contacts.CUSTOM_RINGTONE));
      return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }
  }

  private ChooseContactActivity assign() throws Exception {
    // Registered before downloading, so the app's calls under the "media" authority reach a
    // provider whose first inserted path gets id 1.
    Robolectric.setupContentProvider(DownloadTest.MediaStoreProvider.class, "media");
    RingtoneDetailActivity detail = DownloadTest.downloaded();
    click(detail, R.id.AssignBtn);
    return next(detail, ChooseContactActivity.class);
  }

  @Test
  public void assignSetsTheTappedContactsRingtone() throws Exception {
    ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    ChooseContactActivity choose = assign();
    assertEquals(2, rows(choose));
    // Row index 1 is Bob, whose id is 1 + 1 = 2, hence the 2L key below.
    clickRow(choose, 1);
    assertEquals(1, contacts.mRingtones.size());
    // \w+ accepts any one collection segment before /audio/media; the id 1 is the first path the
    // media provider recorded.
    assertTrue(contacts.mRingtones.get(2L).matches("content://media/\\w+/audio/media/1"));
    assertTrue(choose.isFinishing());
  }

  @Test
  public void noContactsListsNothingAndWritesNothing() throws Exception {
    ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    contacts.mEmpty = true;
    ChooseContactActivity choose = assign();
    assertEquals(0, rows(choose));
    // With no rows there is nothing to tap, so no update reaches the provider.
    assertTrue(contacts.mRingtones.isEmpty());
  }
}
