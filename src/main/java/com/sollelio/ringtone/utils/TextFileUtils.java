package com.sollelio.ringtone.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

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
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读文件中的第一行字符
	 */
	public static String readText(String path) {
		String line = null;
		File filename = new File(path);
		try {
			// The reader is never closed after the first line is read.
			FileReader fileread = new FileReader(filename);
			BufferedReader bfr = new BufferedReader(fileread);
			try {
				line = bfr.readLine();

			} catch (IOException e) {
				e.printStackTrace();
				line = null;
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
			// writeBytes keeps only the low byte of each char, so non-Latin-1 text is altered.
			mm.writeBytes(val);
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
