/*
 * Callbacks for Interval: the remaining milliseconds on each tick, then the finish.
 */
package se.sr.sport.utilities;

public interface OnIntervalListener {
	public void onTick(long millisLeft);
	public void onFinish();
}
