package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK social-sharing service, which no package registry serves. It keeps
 * only the start/stop calls the app makes and does nothing on them; sharing itself goes through
 * the system share chooser (SystemUtils.share).
 */
public class ShareSDK {

	/**
	 * Empty here, while ShareSDK's own initSDK sets up its sharing platforms.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
