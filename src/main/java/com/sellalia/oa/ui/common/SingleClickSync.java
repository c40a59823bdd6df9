/*
 * Guards an object, such as a button, against repeated clicks. clickLock records the object and
 * returns false the first time, then returns true while it stays recorded, and clickUnlock
 * releases it. Both methods lock on the shared set, so the check and the add happen as one step.
 */
package com.sellalia.oa.ui.common;

import com.sellalia.oa.App;

import java.util.HashSet;
import java.util.Set;

public class SingleClickSync {
	public static Set<Object> set = new HashSet<Object>();

	/**
	 * 加锁; 锁定当前按钮的单击，防止多次单击
	 * 
	 * @param obj
	 */
	public static boolean clickLock(Object obj) {
		// Callers skip the action on true; the object stays locked until clickUnlock is called
		// with it.
		synchronized (set) {
			if (set.contains(obj)) {
				App.Logger.e("HTOA DEBUG TAG:", "button click has been locked");
				return true;
			} else {
				set.add(obj);
				App.Logger.e("HTOA DEBUG TAG:", "button click is locking");
				return false;
			}
		}
	}

	/**
	 * 解锁; 释放当前按钮单击锁
	 * 
	 * @param obj
	 */
	public static void clickUnlock(Object obj) {
		synchronized (set) {
			set.remove(obj);
		}
		App.Logger.e("HTOA DEBUG TAG:", "button click has been unlocked");
	}
}
