package com.sollelio.ringtone.task;

import android.os.AsyncTask;

import com.sollelio.ringtone.utils.FileCacheMan;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The async task to retrieve hot music names from the server. The results are published one by
 * one as they are received.
 *
 */
public class HotMusicTask extends AsyncTask<String, Ringtone, Integer> {

  ///////////////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the hot music task's lifecycle events.
   */
  public static interface Listener {
    /**
     * Will be called just before the loading task started.
     */
    public void HMT_OnBegin();

    /**
     * Will be called whenever new data updated.
     * @param music The hot music item.
     */
    public void HMT_OnReady(Ringtone music);

    /**
     * Will be called when the loading task finished.
     * @param bError True if loading failed. False on success.
     */
    public void HMT_OnFinished(boolean bError);
  }

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private Listener mListener = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public HotMusicTask(Listener listener) {
    mListener = listener;
  }

  ///////////////////////////////////////////////////////////////////////
  // AsyncTask
  ///////////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
   */
  @Override
  protected Integer doInBackground(String... params) {
    String url = params[0];
    try {
      // cached response is valid for one week
      String jsonResp = FileCacheMan.getStringCache(url, FileCacheMan.ONE_WEEK);
      JSONArray items = null;
      if (jsonResp != null) {
        items = new JSONArray(jsonResp);
      }
      // Reached on a cache miss; a response that fails to parse throws and ends the task as an
      // error.
      if (items == null) {
        jsonResp = NetUtils.loadString(url);
        items = new JSONArray(jsonResp);
        if (items != null) {
          // Only a response that parsed as JSON is written back to the cache.
          FileCacheMan.putStringCache(url, jsonResp);
        }
      }

      for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.getJSONObject(i);
        final Ringtone rt = new Ringtone();
        // A missing song, artist or image field throws and aborts the rest of the list, and the
        // task ends as an error.
        rt.mTitle = item.getString("song");
        rt.mArtist = item.getString("artist");
        rt.mThumbnail = item.getString("image");
        // Each item is published as soon as it is built, so earlier items stay shown after a later
        // failure.
        publishProgress(rt);
      }
    } catch (Exception e) {
      return 0;
    }
    return 1;
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  protected void onPreExecute() {
    if (mListener != null) {
      mListener.HMT_OnBegin();
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onProgressUpdate(Progress[])
   */
  @Override
  protected void onProgressUpdate(Ringtone... hotmusics) {
    if (mListener != null) {
      mListener.HMT_OnReady(hotmusics[0]);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected void onPostExecute(Integer result) {
    if (mListener != null) {
      // Zero means failure, so the listener receives bError = true.
      mListener.HMT_OnFinished(result == 0);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onCancelled()
   */
  @Override
  protected void onCancelled() {
    // Dropping the listener stops any later callbacks from reaching a closed screen.
    mListener = null;
  }

}
