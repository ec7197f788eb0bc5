package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker, which no registry serves: each hit is logged under
 * the tag "Tracker" and nothing is sent.
 */
public class Tracker {
	private static final String TAG = "Tracker";

	private final String _trackingId;

	Tracker(String trackingId) {
		_trackingId = trackingId;
	}

	public void sendView(String appScreen) {
		Log.i(TAG, _trackingId + " view " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, _trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
	}
}
