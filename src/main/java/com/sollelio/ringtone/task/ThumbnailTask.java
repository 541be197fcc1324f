package com.sollelio.ringtone.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sollelio.ringtone.utils.FileCacheMan;

/**
 * The async task to download thumbnails asynchronously. The image to be downloaded are passed to the
 * {@link ThumbnailTask#execute(Object...)} to execute. {@link #doInBackground(Object...)} must be
 * called from non-UI thread: {@link #execute(Object[])}
 * will start the execution on other worker thread.
 *
 */
public class ThumbnailTask extends AsyncTask<Object, ThumbnailTask.TaskParam, Integer> {

  ///////////////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the thumbnail task's events.
   */
  public static interface Listener {
    /**
     * Will be called just before the thumbnail loading task started.
     */
    public void TT_OnBegin();

    /**
     * Will be called when the content of the thumbnail is ready.
     * @param pos The position of the item, starts with 0.
     * @param rt Ringtone object contains the thumbnail.
     */
    public void TT_OnThumbnailReady(int pos, Ringtone rt);

    /**
     * Will be called when the thumbnail loading task for one item finished.
     *
     * @param bError True if loading failed. False on success.
     */
    public void TT_OnFinished(boolean bError);
  }

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private Listener mListener = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public ThumbnailTask(Listener listener) {
    mListener = listener;
  }

  ///////////////////////////////////////////////////////////////////////
  // AsyncTask
  ///////////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
   */
  @Override
  protected Integer doInBackground(Object... ringtones) {
    try {
      // Expects the ringtone at index 0 and its list position at index 1; a wrong type throws and
      // is reported as an error.
      final Integer pos = (Integer) ringtones[1];
      if (isCancelled()) {
        // Cancellation returns 1, which would mean success, though onPostExecute is not called for
        // a cancelled task.
        return 1;
      }
      final Ringtone rt = (Ringtone) ringtones[0];
      if (rt == null) {
        return 0;
      }
      // A ringtone with no thumbnail name counts as an error.
      if (rt.mThumbnail == null || rt.mThumbnail.length() <= 0) {
        return 0;
      }
      String url = WoraraHelper.getThumbnailURL(rt.mThumbnail);
      Bitmap bmp = FileCacheMan.getImageCache(url);
      if (bmp == null) {
        bmp = NetUtils.loadBitmap(url);
        if (bmp != null) {
          // Writes cached file
          FileCacheMan.putImageCache(url, bmp);
        }
      }
      if (bmp != null) {
        rt.mBmp = bmp;
        // The bitmap is stored on the shared Ringtone object from the worker thread before it is
        // published.
        publishProgress(new TaskParam(pos, rt));
        return 1;
      }
    } catch (Exception e) {
      return 0;
    }
    return 0;
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  protected void onPreExecute() {
    if (mListener != null) {
      mListener.TT_OnBegin();
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onProgressUpdate(Progress[])
   */
  @Override
  protected void onProgressUpdate(TaskParam... params) {
    if (mListener != null) {
      mListener.TT_OnThumbnailReady(params[0].mPos, params[0].mRingtone);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected void onPostExecute(Integer result) {
    if (mListener != null) {
      // Zero means failure, so the listener receives bError = true.
      mListener.TT_OnFinished(result == 0);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onCancelled()
   */
  @Override
  protected void onCancelled() {
    mListener = null;
  }

  ///////////////////////////////////////////////////////////////////////
  // Helpers
  ///////////////////////////////////////////////////////////////////////

  protected static class TaskParam {
    /**
     * Pairs the list position with its ringtone because publishProgress carries one value type.
     */
    int mPos;
    Ringtone mRingtone;

    public TaskParam(int pos, Ringtone rt) {
      mPos = pos;
      mRingtone = rt;
    }
  }
}
