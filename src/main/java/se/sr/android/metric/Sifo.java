/*
 * Starts the mobile tagging framework once per process and forwards tag categories to it. sendTag
 * does nothing until create has run. Debug mode turns on the framework's log output and adds a
 * suffix to the app name.
 */
package se.sr.android.metric;

import android.content.Context;

import se.sifo.analytics.mobileapptagging.android.MobileTaggingFramework;

public class Sifo {
	private final static String TAG = Sifo.class.getName();

	private static Sifo _instance;
	private static final String CPID = "0000";
	public static final String CATEGORY_START = "applikationsstart";

	private Sifo(final String appname, Context context, boolean debugmode) {
		String appName = appname;
		if (debugmode) {
			appName += "_DEV";
		}
		MobileTaggingFramework.setLogPrintsActivated(debugmode);
		MobileTaggingFramework.createInstance(context, CPID, appName);
	}

	public static void create(final String applicationName, Context context, boolean debugmode) {
		// Later calls are ignored, even with a different name or debug flag.
		if (_instance == null) {
			_instance = new Sifo(applicationName, context, debugmode);
		}
	}

	public static void sendTag(final String category) {
		if (MobileTaggingFramework.getInstance() != null) {
			@SuppressWarnings("unused")
			String url = MobileTaggingFramework.getInstance().getURL(category);
			MobileTaggingFramework.getInstance().sendTag(category);
		}
	}
}
