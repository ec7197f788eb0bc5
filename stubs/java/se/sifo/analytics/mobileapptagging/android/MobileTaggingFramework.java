package se.sifo.analytics.mobileapptagging.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Sifo mobile app tagging framework, which no registry serves: it builds the tag
 * of a category, logs it under the tag "MobileTaggingFramework" and sends nothing.
 */
public class MobileTaggingFramework {
	private static final String TAG = "MobileTaggingFramework";
	private static MobileTaggingFramework _instance;
	private static boolean _logPrints;

	private final String _cpid;
	private final String _appName;

	private MobileTaggingFramework(String cpid, String appName) {
		_cpid = cpid;
		_appName = appName;
	}

	public static void setLogPrintsActivated(boolean activated) {
		_logPrints = activated;
	}

	public static MobileTaggingFramework createInstance(Context context, String cpid, String appName) {
		_instance = new MobileTaggingFramework(cpid, appName);
		return _instance;
	}

	public static MobileTaggingFramework getInstance() {
		return _instance;
	}

	public String getURL(String category) {
		return "tag:" + _cpid + "/" + _appName + "/" + category;
	}

	public boolean sendTag(String category) {
		Log.i(TAG, "tag " + getURL(category) + (_logPrints ? " (log prints on)" : ""));
		return true;
	}
}
