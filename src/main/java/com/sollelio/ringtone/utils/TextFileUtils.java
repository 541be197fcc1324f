/*
 * Creates, empties, reads and writes UTF-8 text files; I/O errors are printed and turned into
 * false or null returns, or ignored, instead of being thrown.
 */
package com.sollelio.ringtone.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class TextFileUtils {
	/**
	 * 创建文件
	 */
	public static boolean createText(String path) {

		try {
			File file =new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Returns true whenever no IOException occurs, including when the file already existed
			// or createNewFile returned false.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static void deleteText(String path) {
		try {
			// The file is kept and cut to zero length rather than removed; mode "rw" also creates
			// it if it is absent.
			RandomAccessFile randomFile = new RandomAccessFile(path, "rw");
			randomFile.setLength(0);
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读文件的全部字符 (UTF-8)
	 */
	public static String readText(String path) {
		String text = null;
		File file = new File(path);
		try {
			// A missing file lands in the empty FileNotFoundException handler and yields null; an
			// empty file yields an empty string.
			InputStreamReader fileread = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
			BufferedReader bfr = new BufferedReader(fileread);
			try {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int len;
				// Reads in 4096-char chunks until read returns -1; a read error midway discards
				// the partial text and returns null.
				while ((len = bfr.read(buf)) != -1) {
					sb.append(buf, 0, len);
				}
				text = sb.toString();

			} catch (IOException e) {
				e.printStackTrace();
				text = null;
			} finally {
				try {
					bfr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
		}

		return text;
	}

	/**
	 * 写入文件
	 * 
	 * @param val
	 * @param path
	 * @return 写入成功返回 true
	 */
	public static boolean writeText(String val, String path) {
		RandomAccessFile randomFile = null;
		try {
			File file = new File(path);
			randomFile = new RandomAccessFile(file, "rw");
			// The old content is dropped first, so a shorter value leaves no old tail.
			randomFile.setLength(0);
			randomFile.write(val.getBytes("UTF-8"));
			// The finally block still closes the file before true reaches the caller.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}
	
}
