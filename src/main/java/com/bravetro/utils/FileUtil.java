/*
 * Joins path segments, reads and writes whole files, copies streams to files, lists files by
 * extension, and checks external storage state. Listing with a depth walks directories
 * recursively, collecting only files and using one extension filter that also lets directories
 * through when deeper levels are wanted. The storage checks that take a context show a toast when
 * the check fails.
 */
package com.bravetro.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	public static String combine(String baseFile, String... relativeFiles) {
		return combine(new File(baseFile), relativeFiles);
	}

	public static String combine(File baseFile, String... relativeFiles) {
		return combineAsFile(baseFile, relativeFiles).getAbsolutePath();
	}

	/**
	 * For example, base "/sdcard" with "a" and "b.txt" gives "/sdcard/a/b.txt"; no segments
	 * returns the base unchanged.
	 */
	public static File combineAsFile(File baseFile, String... relativeFiles) {
		File combinedFile = baseFile;
		for (String f : relativeFiles) {
			combinedFile = new File(combinedFile, f);
		}
		return combinedFile;
	}

	public static void saveToFile(String fileName, String content)
			throws IOException {
		// Any existing file is truncated; getBytes encodes with the platform default charset.
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			fos.write(content.getBytes());
		} finally {
			fos.close();
		}
	}

	/**
	 * Lines are joined with "\n", so "\r\n" endings become "\n" and a trailing newline is dropped;
	 * an empty file returns null, not "".
	 */
	public static String readFileContentAsString(String filename)
			throws IOException {
		FileReader fr = new FileReader(filename);
		try {
			BufferedReader br = new BufferedReader(fr);
			try {
				String content = null;
				while (true) {
					String t = br.readLine();
					if (t == null) {
						break;
					}
					if (content == null) {
						content = t;
					} else {
						content += "\n" + t;
					}
				}
				return content;
			} finally {
				br.close();
			}
		} finally {
			fr.close();
		}
	}

	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		FileInputStream fis = new FileInputStream(sourceFile);
		try {
			// This overload opens and closes its own stream; the stream overload leaves the
			// caller's input open.
			copyFile(fis, targetFile);
		} finally {
			fis.close();
		}
	}

	public static void copyFile(InputStream sourceInputStream, File targetFile)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(targetFile);
		try {
			byte[] data = new byte[1024];
			while (true) {
				int len = sourceInputStream.read(data);
				// read returns -1 at end of stream; data is copied in 1 KB chunks into a truncated
				// target.
				if (len <= -1) {
					break;
				}
				fos.write(data, 0, len);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * List files with specified ext directly under specified dir.
	 * 
	 * @param path
	 * @param ext
	 * @return matching files.
	 */
	public static List<File> listFile(String path, String ext) {
		return listFile(path, ext, 1);
	}

	public static List<File> listFile(String path, String ext, int maxDepth) {
		List<File> files = new ArrayList<File>();
		File fPath = new File(path);
		// Directories pass the filter only when maxDepth exceeds 1, so the recursion has something
		// to enter.
		FileFilter fileFilter = getFileFilter(ext, maxDepth > 1);
		listFile(fPath, fileFilter, files, maxDepth, 0);
		return files;
	}

	private static void listFile(File path, FileFilter fileFilter,
			List<File> files, int maxDepth, int currentDepth) {
		// With maxDepth 2, the root listing runs at childDepth 1 and a subdirectory at 2, while a
		// sub-subdirectory at 3 returns at once, so files one folder down are found.
		int childDepth = currentDepth + 1;
		if (childDepth > maxDepth) {
			return;
		}
		File[] fs = path.listFiles(fileFilter);
		// path is not a readable directory
		if (fs == null) {
			return;
		}
		for (File f : fs) {
			if (f.isDirectory()) {
				listFile(f, fileFilter, files, maxDepth, childDepth);
			} else {
				files.add(f);
			}
		}
	}

	public static FileFilter getFileFilter(final String ext) {
		return getFileFilter(ext, false);
	}

	public static FileFilter getFileFilter(final String ext,
			final boolean listDirectory) {
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean accept = false;
				if (!pathname.isDirectory()) {
					String name = pathname.getName();
					int dotIndex = name.lastIndexOf(".");
					// ext is matched without its dot and ignoring case: "photo.JPG" matches "jpg",
					// "README" and "archive." never match, and ".jpg" counts as extension "jpg".
					if (dotIndex > -1 && dotIndex < name.length() - 1) {
						accept = name.substring(dotIndex + 1).equalsIgnoreCase(
								ext);
					}
				} else {
					accept = listDirectory;
				}
				return accept;
			}
		};
		return fileFilter;
	}

	public static File[] listRootFiles(String path, String ext) {
		return listRootFiles(new File(path), ext);
	}

	public static File[] listRootFiles(File path, String ext) {
		return listRootFiles(path, getFileFilter(ext));
	}

	public static File[] listRootFiles(File path, FileFilter fileFilter) {
		// Returns null when path is not a readable directory.
		return path.listFiles(fileFilter);
	}

	public static boolean isSdCardReadable() {
		// A read-only mount counts as readable but not as writable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED_READ_ONLY)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
	}

	public static boolean isSdCardWritable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * toastMsgRes is a string resource shown only when the check fails.
	 */
	public static boolean isSdCardReadable(Context context, int toastMsgRes) {
		boolean result = isSdCardReadable();
		if (!result) {
			AlertUtil.toast(context, toastMsgRes);
		}
		return result;
	}

	public static boolean isSdCardWritable(Context context, int toastMsgRes) {
		boolean result = isSdCardWritable();
		if (!result) {
			AlertUtil.toast(context, toastMsgRes);
		}
		return result;
	}
}
