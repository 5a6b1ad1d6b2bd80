/*
 * Keeps static registries of activities so a group of them can be finished together. addActivity
 * and addImgActivity create their collection on first use and append to it; the finish methods
 * close every non-null entry and then empty the collection. AppExit finishes only the stack and
 * leaves the image list untouched.
 */
package com.example.ttouch.pumimaster.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 全局管理类
 *
 */
public class ApplicationManager {

	/**
	 * 前面的Activity
	 */
	public static Stack<Activity> activities;
	public static List<Activity> imgsActivity;

	/**
	 * 将Activity添加到集合里
	 *
	 * @param activity
	 ***/
	public static void addActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	/**
	 * 将ImgsActivity添加到集合里
	 *
	 * @param activity
	 ***/
	public static void addImgActivity(Activity activity) {
		if (imgsActivity == null) {
			imgsActivity = new ArrayList<Activity>();
		}
		imgsActivity.add(activity);
	}

	/**
	 * 销毁集合中的Activity
	 */
	public static void finishAllActivity() {
		// If nothing was ever added, the collection is still null; the resulting exception is
		// caught and printed, so the call does nothing.
		try {
			int size = activities.size();
			for (int i = 0; i < size; i++) {
				if (null != activities.get(i)) {
					activities.get(i).finish();
				}
			}
			activities.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void finshImgActivity() {
		try {
			int size = imgsActivity.size();
			for (int i = 0; i < size; i++) {
				if (null != imgsActivity.get(i)) {
					imgsActivity.get(i).finish();
				}
			}
			imgsActivity.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出应用程序时使用
	 */
	public static void AppExit() {

		try {
			finishAllActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
