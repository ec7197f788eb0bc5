package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's GAServiceManager, which no registry serves: it keeps the
 * dispatch period and sends nothing.
 */
public class GAServiceManager {
	private static final String TAG = "GAServiceManager";
	private static GAServiceManager _instance;

	private int _dispatchPeriod;

	public static GAServiceManager getInstance() {
		if (_instance == null) {
			_instance = new GAServiceManager();
		}
		return _instance;
	}

	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
		_dispatchPeriod = dispatchPeriodInSeconds;
		Log.d(TAG, "dispatch period " + _dispatchPeriod + " s");
	}
}
