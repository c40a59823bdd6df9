package com.sellalia.oa.model;

/**
 * 文档中心模块
 */
public class DocCenterModule {
	/**
	 * The type is the server's module number (0 knowledge, 1 journal, 2 rules, 5 download,
	 * 6 personal). It becomes DocCategoryAct.mCategory and picks the module's icon.
	 */
	private int mType;// 模块类型
	private String mName;// 模块名称

	public DocCenterModule(int type, String name) {
		this.mType = type;
		this.mName = name;
	}
	public int getType() {
		return mType;
	}
	public String getName() {
		return mName;
	}
}
