package com.zalritor.xiaogu.common.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/**
	 * Deletes everything under the app's external cache directory (/sdcard/Android/data/<package>/cache),
	 * when external storage is mounted.
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * Deletes everything under the app's files directory (/data/data/<package>/files).
	 */
	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	/**
	 * A byte count as text: "0K" under a kilobyte, else K, M, G or T with at most one decimal,
	 * e.g. "512K", "1.2M".
	 */
	public static String getFormatSize(double size) {
		double value = size / 1024;
		if (value < 1) {
			return "0K";
		}
		String[] units = {"K", "M", "G", "T"};
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		BigDecimal result = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP);
		return result.stripTrailingZeros().toPlainString() + units[unit];
	}

	/**
	 * Bytes of all files under the directory (0 for null or a missing directory).
	 */
	public static long getFolderSize(File directory) {
		long size = 0;
		File[] files = directory == null ? null : directory.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	private static void deleteContents(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
