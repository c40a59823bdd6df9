/*
 * Static helpers for an Android app. They parse a date string into epoch milliseconds, guess a
 * coarse MIME type from a file's extension, and open the file with a matching app. They also block
 * typing in an EditText, check for an active network and load a logo with a fallback image.
 */
package com.sellalia.oa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageView;

import com.sellalia.oa.App;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {


	/**
	 * Parsing uses the default time zone and locale, and a string that does not fit the pattern
	 * gives -1.
	 */
	public static long convertDateTimeToLong(String dateTime, String simpleDateFormat) {
		SimpleDateFormat sf = new SimpleDateFormat(simpleDateFormat);
		long lTime = -1;
		try {
			Date when = sf.parse(dateTime);
			lTime = when.getTime();
		} catch (ParseException ex) {
			lTime = -1;
		}
		return lTime;
	}

	public static String TIME_FORMAT = "HH:mm";

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		App.Logger.e("HTOA DEBUG TAG:", "fileEnds:" + end);

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		}
		else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		}
		else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		}
		else if (end.equals("java") || end.equals("log") || end.equals("txt") || end.equals("xml") || end.equals("sql")) {
			type = "text/*";
		}
		else {
			type = "*/*";
		}
		return type;
	}

	public static void openFile(File f, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(f);
		// NEW_TASK lets a Context that is not an Activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, getMIMEType(f));
		context.startActivity(intent);
	}

	public static void openFile(String path, Context context) {
		File f = new File(path);
		openFile(f, context);
	}

	public static void setNonEditable(EditText editText) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// An empty source is a deletion, answered by putting the deleted range back. Any
				// typed or pasted text is replaced with nothing.
				return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
			}
		};
		editText.setFilters(new InputFilter[] {filter});
	}

	public static boolean checkNetworkConnect(Activity aty) {
		ConnectivityManager mConnectivity = (ConnectivityManager) aty.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// Returns false when there is no active network at all, as well as when the active one is
		// unavailable.
		return info != null && info.isAvailable();
	}

	public static void setLogo(ImageView iv, String logoPath, int defaultLogoResId) {
		// decodeFile returns null for a missing or undecodable file, and that selects the default
		// resource.
		Bitmap bitmap = BitmapFactory.decodeFile(logoPath);
		if (bitmap == null) {
			iv.setImageResource(defaultLogoResId);
		} else {
			iv.setImageBitmap(bitmap);
		}
	}


}
