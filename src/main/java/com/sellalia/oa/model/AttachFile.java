/*
 * Represents an attached or shared file with its URL, name, storage and type ids, and two JSON
 * strings. Its size is kept both as a display label and as an exact byte count, and outside
 * parceling only setSize writes either one, so the two fields come from the same value. The class
 * is Parcelable so it can be passed between Android components, and two instances count as equal
 * when their URLs match.
 */
package com.sellalia.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附件文件/收文/已阅和已阅拟文、公共附件、公共文件柜等
 * 
 * 
 */
public class AttachFile implements Parcelable {
	private String mUrl;// 文件URL
	private String mFileName;// 文件名
	private String mSize;// 文件大小
	private long mExactSize;
	private String mFileTypeDictId;// 文件索引
	private String mFileStorageId;// 附件结构参数
	private String mJStrForSend;
	private String mJStr;// 附件结构Json数据
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl= url;
	}
	public String getFileName() {
		return mFileName;
	}
	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}
	public String getSize() {
		return mSize;
	}
	/**
	 * Picks the largest unit the size reaches, with 1024 as the step and inclusive thresholds, and
	 * formats to one decimal in the default locale. For example, 1536 gives (1.5KB), 1048576 gives
	 * (1.0MB) and 500 gives (500.0B), while negative values fall into the byte branch.
	 */
	public void setSize(long lSize) {
		Double temp;
		if (lSize >= 1024 * 1024) {
			temp = (double) lSize / (1024 * 1024);
			String Size = String.format("%.1f", temp);
			mSize = "(" + Size + "MB)";
		} else if (lSize >= 1024) {
			temp = (double) lSize / 1024;
			String Size = String.format("%.1f", temp);
			mSize = "(" + Size + "KB)";
		}else{
			temp = (double) lSize;
			String Size = String.format("%.1f",temp);
			mSize = "(" + Size+ "B)";
		}
		setExactSize(lSize);
	}
	public String getFileTypeDictId() {
		return mFileTypeDictId;
	}
	public void setFileTypeDictId(String fileTypeDictId) {
		this.mFileTypeDictId = fileTypeDictId;
	}
	public String getFileStorageId() {
		return mFileStorageId;
	}
	public void setFileStorageId(String fileStorageId) {
		this.mFileStorageId = fileStorageId;
	}
	public String getJStrForSend() {
		return mJStrForSend;
	}
	public void setJStrForSend(String jSONString) {
		this.mJStrForSend = jSONString;
	}
	public String getJStr() {
		return mJStr;
	}
	public void setJStr(String jStr) {
		this.mJStr = jStr;
	}
	
	public long getExactSize() {
		return mExactSize;
	}
	private void setExactSize(long exactSize) {
		this.mExactSize = exactSize;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel exactly; the exact size
		// goes last, after the seven strings.
		dest.writeString(mUrl);
		dest.writeString(mFileName);
		dest.writeString(mSize);
		dest.writeString(mFileTypeDictId);
		dest.writeString(mFileStorageId);
		dest.writeString(mJStrForSend);
		dest.writeString(mJStr);
		dest.writeLong(mExactSize);
	}
	
	/**
	 * Android looks this field up by the name CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<AttachFile>CREATOR =  new Parcelable.Creator<AttachFile>() {

		@Override
		public AttachFile createFromParcel(Parcel source) {
			AttachFile attachFile = new AttachFile();
			attachFile.mUrl = source.readString();
			attachFile.mFileName = source.readString();
			attachFile.mSize = source.readString();
			attachFile.mFileTypeDictId = source.readString();
			attachFile.mFileStorageId = source.readString();
			attachFile.mJStrForSend = source.readString();
			attachFile.mJStr = source.readString();
			attachFile.mExactSize = source.readLong();
			return attachFile;
		}

		@Override
		public AttachFile[] newArray(int size) {
			return new AttachFile[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// Only the URL decides equality, so two entries with different names but the same URL
		// count as one in lists and sets.
		if(o instanceof AttachFile) {
			AttachFile obj = (AttachFile) o;
			return getUrl().equals(obj.getUrl());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal attachments share their URL, so they share this hash code.
		return getUrl().hashCode();
	}
}
