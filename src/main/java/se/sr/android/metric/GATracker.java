/*
 * Holds one lazily built Google Analytics tracker for the app. setContext must supply a context
 * before the first getInstance call. That call builds the instance, sets a 60 second dispatch
 * period, turns on debug mode for debuggable builds and then drops the static context. Exception
 * and music tracking share the same Tracker.
 */
package se.sr.android.metric;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GATracker  implements IGATracker {
	
	public static final String KEY = "UA-XXXXXXX-X";
	
	public static final String TAG = GATracker.class.getName();
	
	private static Context _context;
	private static GATracker _instance;
	
	private final GoogleAnalytics _analytics;
	private final Tracker _tracker;
	
	
	public static void setContext(Context context) {
		_context = context;
	}
	
	public static IGATracker getInstance() {
	
		if (_instance == null) {
			_instance = new GATracker(_context);
			// Cleared only after the constructor has run, since isDebuggable reads this static
			// context during construction.
			_context = null;
		}
		return _instance;
	}
	
	private boolean isDebuggable() {
		return (_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	private GATracker(Context context) {
		GAServiceManager.getInstance().setDispatchPeriod(60);
		_analytics = GoogleAnalytics.getInstance(context);
		_analytics.setDebug(isDebuggable());
		
		_tracker = _analytics.getTracker(KEY);
		
	}

	@Override
	public Tracker getExceptionTracker() {
		return _tracker;
	}
	
	@Override
	public Tracker getMusicTracker() {
		return _tracker;
	}
	
	public static void sendScreen(final String source) {
		if (source != null) { 
			// Screen names are lower-cased, so "Home" and "home" report as one view; a null source
			// sends nothing.
			String s = source.toLowerCase();
			GATracker.getInstance().getMusicTracker().sendView(s);
		}
	}

}
