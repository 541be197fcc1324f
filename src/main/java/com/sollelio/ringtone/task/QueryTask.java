package com.sollelio.ringtone.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The async task to retrieve a list of ringtones from the server. The results are published one
 * by one as they are received.
 *
 */
public class QueryTask extends AsyncTask<String, Ringtone, Integer> {

  ///////////////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the query task's lifecycle events.
   */
  public static interface Listener {
    /**
     * Will be called just before the loading task started.
     */
    public void QT_OnBegin();

    /**
     * Will be called whenever a ringtone is received.
     * @param rt The ringtone with its key, title, artist, rating and thumbnail.
     */
    public void QT_OnRingtoneReady(Ringtone rt);

    /**
     * Will be called when the loading task finished.
     * @param bError True if loading failed. False on success.
     */
    public void QT_OnFinished(boolean bError);
  }

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private Listener mListener = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public QueryTask(Listener listener) {
    // The listener may be null; every callback checks it.
    mListener = listener;
  }

  ///////////////////////////////////////////////////////////////////////
  // AsyncTask
  ///////////////////////////////////////////////////////////////////////

  @Override
  protected Integer doInBackground(String... params) {
    try {
      // A failed load gives null, which the parse turns into an error.
      JSONArray items = new JSONArray(NetUtils.loadString(params[0]));
      // An empty array publishes nothing and still finishes without error.
      for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.getJSONObject(i);
        Ringtone rt = new Ringtone();
        // A missing or mistyped field throws and ends the whole task as an error. Ringtones
        // already published stay with the listener.
        rt.mKey = item.getString("key");
        rt.mTitle = item.getString("title");
        rt.mArtist = item.getString("artist");
        rt.mRating = item.getInt("rating");
        rt.mThumbnail = item.getString("thumbnail");
        // Each ringtone is posted to the main thread as soon as it is parsed, so the list fills in
        // while loading continues.
        publishProgress(rt);
      }
    } catch (Exception e) {
      return 0;
    }
    return 1;
  }

  @Override
  protected void onPreExecute() {
    if (mListener != null) {
      mListener.QT_OnBegin();
    }
  }

  @Override
  protected void onProgressUpdate(Ringtone... ringtones) {
    if (mListener != null) {
      // Only the first element is read, since each publishProgress call passes exactly one
      // ringtone.
      mListener.QT_OnRingtoneReady(ringtones[0]);
    }
  }

  @Override
  protected void onPostExecute(Integer result) {
    if (mListener != null) {
      // Zero means failure, so the listener receives bError = true.
      mListener.QT_OnFinished(result == 0);
    }
  }

  @Override
  protected void onCancelled() {
    // After a cancel the listener hears nothing more, and progress already posted to the main
    // thread finds it null.
    mListener = null;
  }

}
