package com.sellalia.oa.model;

/**
 * 当前登录用户
 */
public class User {
	/**
	 * The id is the "id" field of the wapLogin reply, not the name typed at login. It and the
	 * password go into every request's checkUserInfo.
	 */
	private String mId;// 用户Id
	private String mUserName;// 用户姓名
	private String mPassword;// 登录密码

	public User(String id, String userName, String password) {
		this.mId = id;
		this.mUserName = userName;
		this.mPassword = password;
	}
	public String getId() {
		return mId;
	}
	public String getUserName() {
		return mUserName;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		this.mPassword = password;
	}
}
