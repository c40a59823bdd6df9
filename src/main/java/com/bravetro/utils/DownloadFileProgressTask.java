package com.bravetro.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadFileProgressTask extends
		HorizontalProgressTask<String, Integer> {
	private static final String LOG_TAG = "DownloadFileProgressTask";

	public DownloadFileProgressTask(Context context, String message, int title,
			int initString, int formatString) {
		super(context, message, title, initString, formatString);
	}

	/**
	 * params[0] is the URL and params[1] the target path. Returns 1 when the loop ends, including
	 * after cancellation, and 0 on a status other than 200 or any exception.
	 */
	@Override
	protected Integer doInBackground(String... params) {
		String downloadUri = params[0];
		String fileName = params[1];
		Log.i(LOG_TAG, "Downloading file from " + downloadUri + " to " + fileName);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(downloadUri);
			HttpResponse response = httpClient.execute(httpGet);
			// Another status's body is an error page, not the file.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return 0;
			}

			HttpEntity httpEntity = response.getEntity();
			// An unknown length (-1, e.g. chunked) publishes no total; the body is written either way.
			// Lengths above Integer.MAX_VALUE wrap when cast to int.
			int total = (int) httpEntity.getContentLength();
			if (total > 0) {
				publishProgressTotal(total);
			}

			int i = 0;

			InputStream is = httpEntity.getContent();
			if (is != null) {
				File file = new File(fileName);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] data = new byte[1024];
					while (true) {
						// Cancellation is checked before each read of up to 1024 bytes. A
						// partly written file is left in place.
						if (isCancelled()) {
							break;
						}
						int len = is.read(data);
						if (len == -1) {
							break;
						} else {
							fos.write(data, 0, len);
							i += len;
							// Progress is the cumulative byte count, e.g. 3072 after three
							// full reads.
							publishProgress(i);
						}
					}
					fos.flush();
				} finally {
					fos.close();
					is.close();
				}
			}

			Log.i(LOG_TAG, "Downloaded " + i + " bytes");
			return 1;

		} catch (Exception e) {
			Log.e(LOG_TAG, "Download error", e);
		}
		return 0;
	}

}
