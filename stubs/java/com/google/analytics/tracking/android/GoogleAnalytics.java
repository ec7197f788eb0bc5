package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v2's GoogleAnalytics, which no registry serves: it hands out one
 * logging Tracker per tracking id and sends nothing.
 */
public class GoogleAnalytics {
	private static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics _instance;

	private final Map<String, Tracker> _trackers = new HashMap<String, Tracker>();
	private boolean _debug;

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		if (_instance == null) {
			_instance = new GoogleAnalytics();
		}
		return _instance;
	}

	public void setDebug(boolean debug) {
		_debug = debug;
		Log.d(TAG, "debug " + _debug);
	}

	public Tracker getTracker(String trackingId) {
		Tracker tracker = _trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			_trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
