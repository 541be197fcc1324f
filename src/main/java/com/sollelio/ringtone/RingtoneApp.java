package com.sollelio.ringtone;

import android.app.Application;

import com.sollelio.ringtone.task.MediaPlayerWrapper;

/**
 * The application; holds the one player that every screen shares.
 */
public class RingtoneApp extends Application {

	/**
	 * Lives as long as the process, so a preview started on one screen can be stopped from
	 * another.
	 */
	public MediaPlayerWrapper mPlayer = new MediaPlayerWrapper();
}
