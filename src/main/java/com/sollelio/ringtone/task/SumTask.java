package com.sollelio.ringtone.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sollelio.ringtone.utils.SettingsHelper;

/**
 * The async task to retrieve ringtone sum info of the server.
 */
public class SumTask extends AsyncTask<Object, String, Integer> {

  ///////////////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the events.
   */
  public static interface Listener {

    /**
     * Will be called whenever new data updated.
     *
     * @param sums The sum in human readable format
     *
     */
    public void ST_OnShowSum(String sums);
  }

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private Listener mListener = null;
  private Context mCtx = null;
  private String mLastTotal = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public SumTask(Context ctx, Listener listener) {
    mListener = listener;
    mCtx = ctx;
  }

  ///////////////////////////////////////////////////////////////////////
  // AsyncTask
  ///////////////////////////////////////////////////////////////////////

  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
   */
  @Override
  protected Integer doInBackground(Object... params) {
    try {
      // The saved total is shown at once, before the network call, so the listener sees a value
      // early.
      if (mLastTotal != null) {
        publishProgress(mLastTotal);
      }
      String result = NetUtils.loadString("http://ringtone-server.example/ringtone/counts/");
      // Only the first space-separated token is used as the total.
      String[] tokens = result.split(" ");
      if (tokens[0].length() > 0) {
        publishProgress(tokens[0]);
        mLastTotal = tokens[0];
      }
    } catch (Exception e) {
      // On failure the saved total is cleared, so onPostExecute does not store it again.
      mLastTotal = null;
    }
    return 0;
  }

  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#onProgressUpdate(Progress[])
   */
  @Override
  protected void onProgressUpdate(String... sums) {
    if (mListener != null) {
      mListener.ST_OnShowSum(sums[0]);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected void onPostExecute(Integer result) {
    if (mListener != null) {
      // The total is stored only while a listener is attached, so a cancelled task stores nothing.
      if (mLastTotal != null) {
        SettingsHelper.putTotalRingtoneCount(mCtx, mLastTotal);
      }
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  protected void onPreExecute() {
    // Runs on the UI thread before doInBackground, loading the last saved total.
    mLastTotal = SettingsHelper.getTotalRingtoneCount(mCtx);
  }

  /*
   * (non-Javadoc)
   * @see android.os.AsyncTask#onCancelled()
   */
  @Override
  protected void onCancelled() {
    mListener = null;
  }
}
