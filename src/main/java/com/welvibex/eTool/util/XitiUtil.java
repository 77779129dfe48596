/*
 * Both methods only write to the log through Logger: initXitiTag writes a debug line, and markPage
 * an info line naming the page.
 */
package com.welvibex.eTool.util;

/**
 * Stand-in for the audience-measurement tagging: that service is not rebuilt here, so the page
 * markers only go to the log.
 */
public class XitiUtil {

	private static final String LOG_TAG = XitiUtil.class.getSimpleName();

	public static void initXitiTag() {
		Logger.d(LOG_TAG, "initXitiTag");
	}

	public static void markPage(String page) {
		Logger.i(LOG_TAG, "markPage " + page);
	}
}
