package com.sollelio.ringtone.data;

import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;

/**
 * The app's folders under ARingtones on external storage, where DownloadTask keeps the
 * ringtones, and the hash that names cache files.
 */
public class Constants {

	public static String get_CacheDir() {
		return getDir("cache");
	}

	public static String get_ImageCacheDir() {
		return getDir("imagecache");
	}

	public static String get_ThumbnailPath(String key) {
		// The key is used as the file name unescaped, so it must be a valid file name.
		return getDir("thumbnail") + key + ".png";
	}

	/**
	 * The MD5 of the url in hex, e.g. 32 characters whatever the url's length.
	 */
	public static String calcHash(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the url's decimal hashCode is used instead. It may be negative and
			// is shorter than 32 characters, so it never matches the MD5 name.
			return String.valueOf(url.hashCode());
		}
	}

	// Made when missing; the path ends with a separator.
	private static String getDir(String name) {
		// Called by every getter, so each call checks the folder again.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/ARingtones/" + name + "/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + "/";
	}
}
