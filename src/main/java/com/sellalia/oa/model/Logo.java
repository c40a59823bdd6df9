/*
 * Holds a company logo in two sizes, each with a server URL, a file name, and a local path in the
 * app's private files directory. A URL setter prefixes the URL with App.BASE_DOMAIN, takes the
 * file name from the text after the last slash, and then builds the local path from the Context.
 * The Context is transient, so it is lost on serialization and must be set again before either URL
 * setter is used.
 */
package com.sellalia.oa.model;

import android.content.Context;

import com.sellalia.oa.App;

import java.io.Serializable;

/**
 * Des:企业logo
 */
public class Logo implements Serializable {

    private static final long serialVersionUID = 1L;
    private transient Context mContext;
    private String mSmallUrl;
    private String mBigUrl;
    private String mSmallFileName;
    private String mBigFileName;
    private String mSmallLocalPath;
    private String mBigLocalPath;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public Logo() {
    }

    public Logo(Context context) {
        this.mContext = context;
    }


    public String getSmallLocalPath() {
        return mSmallLocalPath;
    }

    private void setSmallLocalPath(String mSmallLocalPath) {
        this.mSmallLocalPath = mSmallLocalPath;
    }

    public String getBigLocalPath() {
        return mBigLocalPath;
    }

    private void setBigLocalPath(String mBigLocalPath) {
        this.mBigLocalPath = mBigLocalPath;
    }

    public String getSmallFileName() {
        return mSmallFileName;
    }

    private void setSmallFileName(String mSmallFileName) {
        this.mSmallFileName = mSmallFileName;
    }

    public String getBigFileName() {
        return mBigFileName;
    }

    private void setBigFileName(String mBigFileName) {
        this.mBigFileName = mBigFileName;
    }

	public String getSmallUrl() {
		return mSmallUrl;
	}

	/**
	 * Needs a non-null Context first. For example, /img/logo_s.png is stored as BASE_DOMAIN plus
	 * /img/logo_s.png, with file name logo_s.png and local path filesDir/logo_s.png. A URL with no
	 * slash is used whole as the file name.
	 */
	public void setSmallUrl(String url) {
		this.mSmallUrl = App.BASE_DOMAIN + url;
		setSmallFileName(url.substring(url.lastIndexOf("/") + 1, url.length()));
		setSmallLocalPath(mContext.getFilesDir() + "/" + getSmallFileName());
	}

	public String getBigUrl() {
		return mBigUrl;
	}

	public void setBigUrl(String url) {
		this.mBigUrl = App.BASE_DOMAIN + url;
		setBigFileName(url.substring(url.lastIndexOf("/") + 1, url.length()));
		setBigLocalPath(mContext.getFilesDir() + "/" + getBigFileName());
	}
}
