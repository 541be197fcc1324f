package com.sollelio.ringtone.task;

import android.os.AsyncTask;

import com.sollelio.ringtone.utils.FileCacheMan;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The async task to retrieve ringtone category names from the server. The results are published
 * one by one as they are received.
 *
 */
public class CategoryTask extends AsyncTask<String, String, Integer> {

  ///////////////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the category task's lifecycle events.
   */
  public static interface Listener {
    /**
     * Will be called just before the loading task started.
     */
    public void CT_OnBegin();

    /**
     * Will be called whenever new data updated.
     * @param name Name of the category.
     */
    public void CT_OnUpdate(String name);

    /**
     * Will be called when the loading task finished.
     * @param bError True if loading failed. False on success.
     */
    public void CT_OnFinished(boolean bError);
  }

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private Listener mListener = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public CategoryTask(Listener listener) {
    mListener = listener;
  }

  ///////////////////////////////////////////////////////////////////////
  // AsyncTask
  ///////////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
   */
  @Override
  protected Integer doInBackground(String... urls) {
    try {
      final String url = urls[0];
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
      // Items are published one at a time, so the listener can get some names before a later
      // failure.
      for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.getJSONObject(i);
        if (item != null) {
          String categoryName = item.getString("name");
          if (categoryName != null) {
            publishProgress(categoryName);
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including a missing "name" field, reports failure through onPostExecute.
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
      mListener.CT_OnBegin();
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onProgressUpdate(Progress[])
   */
  @Override
  protected void onProgressUpdate(String... categoryNames) {
    if (mListener != null) {
      mListener.CT_OnUpdate(categoryNames[0]);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected void onPostExecute(Integer result) {
    if (mListener != null) {
      // Zero means failure, so the listener receives bError = true.
      mListener.CT_OnFinished(result == 0);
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
