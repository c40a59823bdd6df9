package com.bravetro.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP工具
 */
public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * 下载文件：HTTP GET url, writing the body to localPath (an existing file is overwritten).
	 * An HTTP error status (not 2xx) throws IOException and leaves localPath untouched; a failure
	 * while reading deletes the partial file.
	 */
	public static void downloadFile(String url, String localPath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			File file = new File(localPath);
			boolean ok = false;
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file, false);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
				ok = true;
			} finally {
				in.close();
				if (!ok) {
					// 不保留不完整的文件
					file.delete();
				}
			}
		} finally {
			conn.disconnect();
		}
	}
}
