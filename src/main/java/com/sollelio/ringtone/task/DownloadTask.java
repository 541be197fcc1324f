package com.sollelio.ringtone.task;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * The async task to download ringtone asynchronously.
 *
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private static final int IO_BUFFER_SIZE = 4 * 1024;

  ///////////////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the download task's events.
   */
  public static interface Listener {
    /**
     * Will be called just before the download task started.
     */
    public void DT_OnBegin();

    /**
     * Will be called when loading progress updated.
     * @param progress In percent.
     */
    public void DT_OnProgressUpdated(Integer progress);

    /**
     * Will be called when the download task finished.
     *
     * @param bError True if loading failed. False on success.
     */
    public void DT_OnFinished(boolean bError);
  }

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private Listener mListener = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  public DownloadTask(Listener listener) {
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
    final String key = params[0];
    final String link = params[1];
    File destFile = getDestFile(key);
    // An existing file is removed so a new download never appends to an old one.
    if (destFile.exists() && destFile.isFile()) {
      // Delete any previous download
      destFile.delete();
    }

    // If the path still exists, either the delete failed or it is a directory, so the download is
    // refused.
    if (destFile.exists()) {
      return 0;
    }
    BufferedInputStream input = null;
    BufferedOutputStream output = null;
    Long srcFileSize = null;
    Long downloadedSize = 0L;
    boolean done = false;
    try {
      destFile.createNewFile();
      URL url = new URL(link);
      URLConnection urlc = url.openConnection();
      // Without a content-length header, progress cannot be computed, so the task fails early.
      List<String> headers = urlc.getHeaderFields().get("content-length");
      if (headers == null || headers.isEmpty()) {
        return 0;
      }
      String sLength = headers.get(0);
      if (sLength == null) {
        return 0;
      }
      // A non-numeric length throws and is caught below as a failure.
      srcFileSize = Long.parseLong(sLength);
      input = new BufferedInputStream(urlc.getInputStream(), IO_BUFFER_SIZE);
      output = new BufferedOutputStream(new FileOutputStream(destFile));
      byte[] buffer = new byte[IO_BUFFER_SIZE];
      int readLen = 0;
      while ((readLen = input.read(buffer)) != -1) {
        output.write(buffer, 0, readLen);
        downloadedSize += readLen;
        // downloadedSize is a Long, so 100 * downloadedSize does not overflow; e.g. 2048 of 8192
        // bytes gives 25.
        int progress = (int) (100 * downloadedSize / srcFileSize);
        publishProgress(progress);
      }
      output.flush();
      // copy ok ...
      done = true;
    } catch (Exception e) {
      // The streams are closed and the partly written file removed in finally.
      return 0;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // A failed download leaves no file, so it is not taken for a downloaded ringtone.
      if (!done) {
        destFile.delete();
      }
    }
    return 1;
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPreExecute()
   */
  @Override
  protected void onPreExecute() {
    if (mListener != null) {
      mListener.DT_OnBegin();
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onProgressUpdate(Progress[])
   */
  @Override
  protected void onProgressUpdate(Integer... progress) {
    if (mListener != null) {
      mListener.DT_OnProgressUpdated(progress[0]);
    }
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected void onPostExecute(Integer result) {
    if (mListener != null) {
      // Zero means failure, so the listener receives bError = true.
      mListener.DT_OnFinished(result == 0);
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
  // Static Methods
  ///////////////////////////////////////////////////////////////////////

  public static File getDestFile(String key) {
    // Creates the ARingtones/rt directory on external storage as a side effect before building the
    // path.
    final File sdCard = Environment.getExternalStorageDirectory();
    File dataDir = new File(sdCard.getPath() + "/ARingtones/rt/");
    if (!dataDir.exists()) {
      dataDir.mkdirs();
    }
    return new File(sdCard.getPath() + "/ARingtones/rt/" + key + ".mp3");
  }

  /**
   * Checks only that the path exists, not that the download finished.
   */
  public static boolean isRingtoneExists(String key) {
    final File sdCard = Environment.getExternalStorageDirectory();
    File dest = new File(sdCard.getPath() + "/ARingtones/rt/" + key + ".mp3");
    return dest.exists();
  }

}
