package com.sollelio.ringtone.task;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wrapper class of the build-in {@link MediaPlayer}. It makes it easy to play
 * the sound file from the internet.
 *
 */
public class MediaPlayerWrapper {

  ///////////////////////////////////////////////////////////////////////
  // Inner Classes
  ///////////////////////////////////////////////////////////////////////

  /**
   * The listener to listen for the playing events
   */
  public static interface Listener {

    /**
     * Will be called just before the file is played.
     */
    public void MPW_OnPlaystart();

    /**
     * Will be called when the file is successfully played to end.
     */
    public void MPW_OnPlayOver();

    /**
     * Will be called when error happened when play file over the internet.
     */
    public void MPW_OnError();
  }

  private class MyBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

    /*
     * (non-Javadoc)
     * @see
     * android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(
     * android.media.MediaPlayer, int)
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

  } // End of MyBufferingUpdateListener

  private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
      if (mListener != null) {
        mListener.MPW_OnPlaystart();
      }
    }
  } // End of MyOnPreparedListener

  private class MyOnErrorListener implements MediaPlayer.OnErrorListener {

    /*
     * (non-Javadoc)
     * @see
     * android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer,
     * int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      if (mListener != null) {
        mListener.MPW_OnError();
      }
      // Handled here, so MediaPlayer does not also call the completion listener.
      return true;
    }
  } // End of MyOnErrorListener

  private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

    /*
     * (non-Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
      if (mListener != null) {
        mListener.MPW_OnPlayOver();
      }
    }
  } // End of MyOnCompletionListener

  ///////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////

  private MediaPlayer mPlayer = null;
  private Listener mListener = null;

  ///////////////////////////////////////////////////////////////////////
  // Public Methods
  ///////////////////////////////////////////////////////////////////////

  /**
   * Starts play a sound file.
   *
   * @param listener The listener
   * @param uri The path of the sound file
   * @return True on success
   */
  public boolean play(Listener listener, String uri) {
    // Stopping first also clears the old listener, so it must run before the new listener is
    // stored.
    stop();
    mListener = listener;
    try {
      mPlayer = new MediaPlayer();
      mPlayer.setOnBufferingUpdateListener(new MyBufferingUpdateListener());
      mPlayer.setOnCompletionListener(new MyOnCompletionListener());
      mPlayer.setOnErrorListener(new MyOnErrorListener());
      mPlayer.setOnPreparedListener(new MyOnPreparedListener());
      mPlayer.setDataSource(uri);
      // prepare() blocks until the source is ready, which for a network uri means the calling
      // thread waits.
      mPlayer.prepare();
      mPlayer.start();
      return true;
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
    }
    // Every failure path releases and clears the player, so stop() does nothing after a failed play.
    if (mPlayer != null) {
      mPlayer.release();
    }
    mPlayer = null;
    return false;
  }

  /**
   * Stops the current playing process if possible.
   */
  public void stop() {
    if (mPlayer != null) {
      mPlayer.stop();
      mPlayer.release();
      mPlayer = null;
      // Clearing the listener here means a replaced or stopped playback sends no further
      // callbacks.
      mListener = null;
    }
  }

  /**
   * Unbind the listener
   */
  public void unbind() {
    // Playback continues; only the callbacks stop.
    mListener = null;
  }
}
