/*
 * Fetches a URL through a plain stream, either as UTF-8 text or as a decoded bitmap. Any exception
 * yields null, so callers treat null as failure.
 */
package com.sollelio.ringtone.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Plain HTTP loads; each gives null on any failure.
 */
public class NetUtils {

  public static String loadString(String url) {
    try {
      InputStream in = new URL(url).openStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1, holding the whole body in memory before
        // converting it to text.
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
          out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
      } finally {
        in.close();
      }
    } catch (Exception e) {
      return null;
    }
  }

  public static Bitmap loadBitmap(String url) {
    try {
      InputStream in = new URL(url).openStream();
      try {
        // decodeStream also returns null when the bytes are not an image.
        return BitmapFactory.decodeStream(in);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      return null;
    }
  }
}
