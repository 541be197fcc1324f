/*
 * Holds one ringtone's fields and registers a downloaded audio file with the Android media store
 * as a ringtone, alarm or notification sound. Each insert method first checks that the path names
 * an existing regular file. It then tries to set the matching flag on the single existing media
 * row for that path, and only if that fails does it insert a new row with all three flags given.
 * Deleting removes the media row, the downloaded-list row and the file, and a failure in one step
 * does not stop the others.
 */
package com.sollelio.ringtone.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sollelio.ringtone.data.Downloaded;

import java.io.File;

/**
 * The object class for the ringtone.
 *
 */
public class Ringtone {

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  public String mKey;
  public String mTitle;
  /**
   * Thumbnail image that ThumbnailTask fills in once it has loaded; it stays null until then.
   */
  public Bitmap mBmp = null;
  public int mRating;
  public int mDownloads;
  /**
   * Passed to WoraraHelper.getThumbnailURL to build the image URL; a null or empty value means no
   * thumbnail is loaded.
   */
  public String mThumbnail;
  public String mAuthor;
  public String mArtist;
  public String mCategory;
  public String mLink;
  public int mSize;
  public String mDate;

  ///////////////////////////////////////////////////////////////////////
  // Static Methods
  ///////////////////////////////////////////////////////////////////////

  public static Uri insertRingtone(ContentResolver resolver, String path, String title) {
    final File f = new File(path);
    if (!f.exists() || !f.isFile()) {
      return null;
    }
    final ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    // Only the IS_RINGTONE column is written on an existing row, so that row's other flags and its
    // title keep their values.
    Uri uri = updateRingtoneMedia(resolver, path, values);
    if (uri != null) {
      return uri;
    }
    // No single matching row could be updated, so a new row is inserted that is flagged as a
    // ringtone only.
    return insertRingtoneMedia(resolver, path, title, true, false, false);
  }

  public static Uri insertAlarm(ContentResolver resolver, String path, String title) {
    final File f = new File(path);
    if (!f.exists() || !f.isFile()) {
      return null;
    }
    final ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.IS_ALARM, true);
    Uri uri = updateRingtoneMedia(resolver, path, values);
    if (uri != null) {
      return uri;
    }
    return insertRingtoneMedia(resolver, path, title, false, false, true);
  }

  public static Uri insertNotification(ContentResolver resolver, String path, String title) {
    final File f = new File(path);
    if (!f.exists() || !f.isFile()) {
      return null;
    }
    final ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
    Uri uri = updateRingtoneMedia(resolver, path, values);
    if (uri != null) {
      return uri;
    }
    return insertRingtoneMedia(resolver, path, title, false, true, false);
  }

  public static void deleteRingtone(ContentResolver resolver, String key, String path) {
    try {
      // Each of the three deletes has its own try, so a failure in one does not skip the rest.
      resolver.delete(MediaStore.Audio.Media.getContentUriForPath(path), MediaStore.Audio.Media.DATA + "=?",
          new String[] {
            path
          });
    } catch (Exception e) {
    }
    try {
      resolver.delete(Downloaded.CONTENT_URI, "key=?", new String[] {
            key
          });
    } catch (Exception e) {
    }
    try {
      File f = new File(path);
      f.delete();
    } catch (Exception e) {
    }
  }

  /**
   * Inserts a new row marked as music with the audio/mpeg type; an exception leaves the result
   * null.
   */
  private static Uri insertRingtoneMedia(ContentResolver resolver, String path, String title,
      boolean bRingtone, boolean bNotification, boolean bAlarm) {
    final ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.TITLE, title);
    values.put(MediaStore.MediaColumns.DATA, path);
    values.put(MediaStore.Audio.Media.IS_RINGTONE, bRingtone);
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, bNotification);
    values.put(MediaStore.Audio.Media.IS_ALARM, bAlarm);
    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
    Uri uri = null;
    try {
      uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
    } catch (Exception e) {
    }
    return uri;
  }

  private static Uri updateRingtoneMedia(ContentResolver resolver, String path, ContentValues values) {
    Cursor c = null;
    try {
      Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
      c = resolver.query(uri, new String[] {
          MediaStore.Audio.Media._ID
      }, MediaStore.Audio.Media.DATA + "=?", new String[] {
          path
      }, null);
      // Zero rows or several rows for the path return null, which makes the caller insert a new
      // row.
      if (c.getCount() != 1) {// We assume one result
        return null;
      }
      c.moveToFirst();
      int rowID = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
      if (1 != resolver.update(uri, values, MediaStore.Audio.Media._ID + "=" + rowID, null)) {
        return null;
      }
      // Appends the row ID to the table URI; for example, row 42 gives the content URI followed by
      // /42.
      return Uri.parse(uri.toString() + "/" + rowID);
    } catch (Exception e) {
      // A null cursor from the query also ends up here, through getCount, and the method then
      // returns null.
      e.printStackTrace();
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }

}
