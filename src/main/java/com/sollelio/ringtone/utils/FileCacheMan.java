/*
 * Caches text and bitmaps as files named from the cache directory, Constants.calcHash of the URL
 * and a type extension, so each get must build its name the same way as its matching put. Reads go
 * through isExpired, which deletes stale files as it checks them, and return null for a missing or
 * stale entry. Text takes a lifetime from the caller; images always use one month.
 */
package com.sollelio.ringtone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollelio.ringtone.data.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileCacheMan {

	/**
	 * The 1000L literal keeps the product in long arithmetic, because 30 days is 2,592,000,000 ms,
	 * which is beyond the int range.
	 */
	public static final long ONE_MONTH = 1000L * 60 * 60 * 24 * 30;
	public static final long ONE_DAY = ONE_MONTH/30;
	public static final long ONE_WEEK = ONE_DAY*7;
	public static final long ONE_SECOND = 1000L;
	
	private static final String IMAGE_CACHE_EXT = ".ic";
	private static final String TEXT_CACHE_EXT = ".tc";
	
	
	public static String getStringCache(String url,long expire){
		String fName = Constants.get_CacheDir() + Constants.calcHash(url) + TEXT_CACHE_EXT;
		if(isExpired(fName,expire)){
			return null;
		}
		
		return TextFileUtils.readText(fName);
		
	}
	
	public static void putStringCache(String url,String content){
		String fName = Constants.get_CacheDir() + Constants.calcHash(url) + TEXT_CACHE_EXT;
		if (TextFileUtils.createText(fName)){
			TextFileUtils.writeText(content, fName);
		}
		
	}
	
	public static Bitmap getImageCache(String url){
		String fName = Constants.get_ImageCacheDir() + Constants.calcHash(url) + IMAGE_CACHE_EXT;
		if(isExpired(fName,ONE_MONTH)){
			return null;
		}
		
		return BitmapFactory.decodeFile(fName);
		
	}
	
	public static void putImageCache(String url,Bitmap bmp){
		String fName = Constants.get_ImageCacheDir() + Constants.calcHash(url) + IMAGE_CACHE_EXT;
		saveImage(fName, bmp);
	}

	
	
	/**
	 * A missing file counts as expired. For example, with ONE_DAY a file written 25 hours ago is
	 * 90,000,000 ms old, which is not below 86,400,000, so it is deleted and true is returned.
	 */
	private static boolean isExpired(String path,long expire){
		File file = new File(path);
		if (!file.exists()){
			return true;
		}
		
		long lastModify = file.lastModified();
		if (System.currentTimeMillis() - lastModify < expire){
			// 文件存在且仍有效
			return false;
		}else{
			file.delete();
			return true;
		}		 
	}
	
	
	
	// 以 PNG 格式保存图片到文件
	public static void saveImage(String path, Bitmap bmp) {
		// The PNG is encoded in memory before the file is touched. A null bitmap writes nothing,
		// and write errors are caught here and not reported to the caller.
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

			OutputStream outputStream = null;
			try {
				// 已存在的文件先删除
				File destFile = new File(path);
				if (destFile.exists() && destFile.isFile()) {
					destFile.delete();
				}
				// 写入文件
				outputStream = new FileOutputStream(path);
				out.writeTo(outputStream);
			} catch (Exception e) {
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception ex) {
				}
			}

		}
	}

	
	
}
