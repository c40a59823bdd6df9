package com.sellalia.oa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人/人员（通讯录、收件人、审批人）
 */
public class Contact implements Parcelable {
	/**
	 * Parcelable only (not Serializable too, which would make putExtra ambiguous). The field
	 * order in writeToParcel defines the wire format.
	 */
	private String mId;// 人员Id，""表示全体人员
	private String mName;// 姓名
	private String mDep;// 部门名称
	private String mPhone;// 手机
	private String mBizPhone;// 办公电话
	private String mEmail;// 邮箱
	/**
	 * An int flag, 0 or 1, not a boolean: callers compare it with == 0 and == 1.
	 */
	private int mIsSelected;// 是否选中，默认0

	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getDep() {
		return mDep;
	}
	public void setDep(String dep) {
		this.mDep = dep;
	}
	public String getPhone() {
		return mPhone;
	}
	public void setPhone(String phone) {
		this.mPhone = phone;
	}
	public String getBizPhone() {
		return mBizPhone;
	}
	public void setBizPhone(String bizPhone) {
		this.mBizPhone = bizPhone;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		this.mEmail = email;
	}
	public int isSelected() {
		return mIsSelected;
	}
	public void setIsSelected(int isSelected) {
		this.mIsSelected = isSelected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Reads in createFromParcel must follow this exact order.
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mDep);
		dest.writeString(mPhone);
		dest.writeString(mBizPhone);
		dest.writeString(mEmail);
		dest.writeInt(mIsSelected);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

		@Override
		public Contact createFromParcel(Parcel source) {
			Contact contact = new Contact();
			contact.mId = source.readString();
			contact.mName = source.readString();
			contact.mDep = source.readString();
			contact.mPhone = source.readString();
			contact.mBizPhone = source.readString();
			contact.mEmail = source.readString();
			contact.mIsSelected = source.readInt();
			return contact;
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	/**
	 * Contacts are the same person when their ids are equal, so a copy that went through a Parcel
	 * still matches in List.remove and indexOf. Null or non-Contact arguments give false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Contact)) {
			return false;
		}
		String otherId = ((Contact) o).mId;
		return mId == null ? otherId == null : mId.equals(otherId);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}
}
