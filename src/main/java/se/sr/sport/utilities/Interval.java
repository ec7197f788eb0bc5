/*
 * Counts down with Android's CountDownTimer and forwards each tick and the finish to an
 * OnIntervalListener. When shouldDestroyOnEnd is true, finishing also cancels the timer and drops
 * the listener.
 */
package se.sr.sport.utilities;

import android.os.CountDownTimer;
import android.util.Log;

public class Interval extends CountDownTimer {
	private final static String TAG = "se.sr.sport.utilities.Interval";
	private OnIntervalListener _listener;
	private boolean _destroyOnEnd;
	
	public Interval(OnIntervalListener listener, long millisInFuture, long countDownInterval, boolean shouldDestroyOnEnd) {
		super(millisInFuture, countDownInterval);
		_listener = listener;
		_destroyOnEnd = shouldDestroyOnEnd;
	}
	
	public Interval(OnIntervalListener listener, long millisInFuture, long countDownInterval) {
		this(listener, millisInFuture, countDownInterval, false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		_listener.onTick(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		Log.d(TAG, "On interval finished with listener: " + _listener);
		_listener.onFinish();
		
		// destroy runs only after the listener's onFinish has returned; once it runs, _listener is
		// null.
		if(_destroyOnEnd) {
			destroy();
		}
	}
	
	public void destroy() {
		cancel();
		_listener = null;
	}
	
	public boolean isRunning() {
		// TODO: Implement
		return false;
	}

}
