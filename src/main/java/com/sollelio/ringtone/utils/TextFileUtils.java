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
			File filename =new File(path);
			if (!filename.exists()) {
				filename.createNewFile();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Truncates the file to zero length instead of removing it, and creates it if absent.
	 */
	public static void deleteText(String path) {
		try {
			RandomAccessFile filename = new RandomAccessFile(path, "rw");
			filename.setLength(0);
			filename.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读文件的全部字符 (UTF-8)
	 */
	public static String readText(String path) {
		String line = null;
		File filename = new File(path);
		try {
			InputStreamReader fileread = new InputStreamReader(new FileInputStream(filename), Charset.forName("UTF-8"));
			BufferedReader bfr = new BufferedReader(fileread);
			try {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int len;
				while ((len = bfr.read(buf)) != -1) {
					sb.append(buf, 0, len);
				}
				line = sb.toString();

			} catch (IOException e) {
				e.printStackTrace();
				line = null;
			} finally {
				try {
					bfr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
		}

		return line;
	}

	/**
	 * 写入文件
	 * 
	 * @param val
	 * @param path
	 * @return 写入成功返回 true
	 */
	public static boolean writeText(String val, String path) {
		RandomAccessFile mm = null;
		try {
			File filename = new File(path);
			mm = new RandomAccessFile(filename, "rw");
			// The old content is dropped first, so a shorter value leaves no old tail.
			mm.setLength(0);
			mm.write(val.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mm != null) {
				try {
					mm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}
	
}
