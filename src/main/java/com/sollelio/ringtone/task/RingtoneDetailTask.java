package com.sollelio.ringtone.task;

import android.os.AsyncTask;

import com.sollelio.ringtone.utils.FileCacheMan;

import org.json.JSONObject;

/**
 * The async task to retrieve one ringtone's details by its key. A detail cached under the key,
 * as it is for a downloaded ringtone, is read before the server is asked.
 *
 */
public class RingtoneDetailTask extends AsyncTask<String, Ringtone, Integer> {

  ///////////////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the detail task's lifecycle events.
   */
  public static interface Listener {
    /**
     * Will be called just before the loading task started.
     */
    public void RDT_OnBegin();

    /**
     * Will be called when the ringtone's details are ready.
     * @param rt The ringtone with every field set.
     */
    public void RDT_OnRingtoneReady(Ringtone rt);

    /**
     * Will be called when the loading task finished.
     * @param bError True if loading failed. False on success.
     */
    public void RDT_OnFinished(boolean bError);
  }

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private Listener mListener = null;
  /**
   * Set only once every field has parsed; stays null if the task fails.
   */
  private String mJSonResp = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public RingtoneDetailTask(Listener listener) {
    mListener = listener;
  }

  /**
   * The JSON the details were read from, or null before they are read.
   */
  public String getJSonResp() {
    return mJSonResp;
  }

  ///////////////////////////////////////////////////////////////////////
  // AsyncTask
  ///////////////////////////////////////////////////////////////////////

  @Override
  protected Integer doInBackground(String... keys) {
    String key = keys[0];
    try {
      // A detail cached under the key does not expire.
      String jsonResp = FileCacheMan.getStringCache(key, Long.MAX_VALUE);
      // On a cache miss the server is asked. Its answer is not written to the cache here.
      if (jsonResp == null) {
        // The key is appended unescaped; for example, key "rt014" gives "detail/?key=rt014".
        jsonResp = NetUtils.loadString("http://ringtone-server.example/ringtone/detail/?key=" + key);
      }
      // A failed load leaves null here, so the parse throws and the task reports an error.
      JSONObject item = new JSONObject(jsonResp);
      Ringtone rt = new Ringtone();
      rt.mKey = item.getString("key");
      rt.mTitle = item.getString("title");
      rt.mArtist = item.getString("artist");
      rt.mRating = item.getInt("rating");
      rt.mDownloads = item.getInt("downloads");
      rt.mThumbnail = item.getString("thumbnail");
      rt.mAuthor = item.getString("author");
      rt.mCategory = item.getString("category");
      rt.mLink = item.getString("link");
      rt.mSize = item.getInt("size");
      rt.mDate = item.getString("date");
      // Stored only after all eleven fields parsed, so a non-null getJSonResp always holds a
      // complete detail.
      mJSonResp = jsonResp;
      // Exactly one ringtone is published per task.
      publishProgress(rt);
    } catch (Exception e) {
      return 0;
    }
    return 1;
  }

  @Override
  protected void onPreExecute() {
    if (mListener != null) {
      mListener.RDT_OnBegin();
    }
  }

  @Override
  protected void onProgressUpdate(Ringtone... ringtones) {
    if (mListener != null) {
      mListener.RDT_OnRingtoneReady(ringtones[0]);
    }
  }

  @Override
  protected void onPostExecute(Integer result) {
    if (mListener != null) {
      // Zero means failure, so the listener receives bError = true.
      mListener.RDT_OnFinished(result == 0);
    }
  }

  @Override
  protected void onCancelled() {
    // As in QueryTask: progress still queued after a cancel reaches nobody.
    mListener = null;
  }

}
