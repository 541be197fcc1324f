/*
 * Downloads one ringtone while a progress bar tracks it, then records it for the downloads list.
 * startActivity puts the key, link, title, artist, rating and thumbnail bitmap into the intent
 * extras. onCreate hands the key and link to a DownloadTask that has this activity as its
 * listener, and the task's callbacks move the bar and end the screen. On success the listed fields
 * go into the Downloaded provider and the bitmap is saved as the key's thumbnail before RESULT_OK.
 * On failure a network-error toast shows and RESULT_CANCELED is returned.
 */
package com.sollelio.ringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollelio.ringtone.data.Constants;
import com.sollelio.ringtone.data.Downloaded;
import com.sollelio.ringtone.task.DownloadTask;
import com.sollelio.ringtone.utils.FileCacheMan;

/**
 * Downloads one ringtone with its progress shown, and returns RESULT_OK once the ringtone is
 * stored and listed in {@link Downloaded}.
 */
public class DownloadActivity extends Activity implements DownloadTask.Listener {
	/**
	 * Extra keys; startActivity writes each one, and onCreate or DT_OnFinished read them back from
	 * the same intent.
	 */
	private static final String P_KEY = "key";
	private static final String P_LINK = "link";
	private static final String P_TITLE = "title";
	private static final String P_ARTIST = "artist";
	private static final String P_RATING = "rating";
	private static final String P_BITMAP = "bmp";

	private ProgressBar mProgress = null;

	public static void startActivity(Activity activity, int requestCode, String key, String link,
			String title, String artist, int rating, Bitmap bmp) {
		Intent intent = new Intent(activity, DownloadActivity.class);
		intent.putExtra(P_KEY, key);
		intent.putExtra(P_LINK, link);
		intent.putExtra(P_TITLE, title);
		intent.putExtra(P_ARTIST, artist);
		intent.putExtra(P_RATING, rating);
		// The bitmap travels as a Parcelable extra so DT_OnFinished can write it to the thumbnail
		// path.
		intent.putExtra(P_BITMAP, bmp);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		mProgress = (ProgressBar) findViewById(R.id.Progress);
		Bundle b = getIntent().getExtras();
		// The task takes its parameters in order: key, then link.
		new DownloadTask(this).execute(b.getString(P_KEY), b.getString(P_LINK));
	}

	public void DT_OnBegin() {
		mProgress.setProgress(0);
	}

	public void DT_OnProgressUpdated(Integer progress) {
		mProgress.setProgress(progress);
	}

	public void DT_OnFinished(boolean bError) {
		if (bError) {
			Toast.makeText(this, getResources().getString(R.string.ERR_NETWORK), Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			Bundle b = getIntent().getExtras();
			String key = b.getString(P_KEY);
			ContentValues values = new ContentValues();
			values.put(Downloaded.KEY, key);
			values.put(Downloaded.TITLE, b.getString(P_TITLE));
			values.put(Downloaded.ARTIST, b.getString(P_ARTIST));
			values.put(Downloaded.RATING, b.getInt(P_RATING));
			// Downloaded.insert replaces any row with the same key, so downloading a ringtone
			// twice leaves one row.
			getContentResolver().insert(Downloaded.CONTENT_URI, values);
			// Stored under the key's path, which Constants creates the folder for when missing, so
			// a screen given a null bitmap can read the thumbnail from disk.
			FileCacheMan.saveImage(Constants.get_ThumbnailPath(key), (Bitmap) b.getParcelable(P_BITMAP));
			setResult(RESULT_OK);
		}
		// Both branches finish, so the caller's onActivityResult receives the result set just
		// above.
		finish();
	}
}
