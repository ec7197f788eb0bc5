/*
 * Gives callers analytics trackers for exceptions and for music playback events.
 */
package se.sr.android.metric;

import com.google.analytics.tracking.android.Tracker;

public interface IGATracker {
		
	Tracker getExceptionTracker();

	Tracker getMusicTracker();

}
