package com.sellalia.oa.model;

/**
 * 部门
 */
public class Dept {
	private String mId;// 部门Id
	private String mName;// 部门名称
	private int mLevel;// 部门层级
	/**
	 * The server's listDeptNameForShow entry for this department, which shows its place in the
	 * tree. It is what the department dropdowns display.
	 */
	private String mDisplayName;// 显示名称

	public Dept() {
	}

	/**
	 * Builds a lookup key: mDepts.indexOf(new Dept(id)) finds the loaded department with this id.
	 */
	public Dept(String id) {
		this.mId = id;
	}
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
	public void setLevel(int level) {
		this.mLevel = level;
	}
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	/**
	 * ArrayAdapter and AutoCompleteTextView show this text: the display name, or the plain name
	 * when there is none.
	 */
	@Override
	public String toString() {
		if (mDisplayName != null && mDisplayName.length() > 0) {
			return mDisplayName;
		}
		return mName == null ? "" : mName;
	}

	/**
	 * Departments are the same when their ids are equal (two null ids count as equal).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Dept)) {
			return false;
		}
		String otherId = ((Dept) o).mId;
		return mId == null ? otherId == null : mId.equals(otherId);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}
}
