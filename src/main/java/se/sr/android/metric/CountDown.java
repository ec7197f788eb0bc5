/*
 * Wraps a platform CountDownTimer so a caller gets one OnDone callback after a fixed delay, with
 * ticks ignored. start builds a timer only when none exists, and cancel and expiry both drop it
 * again. isRunning reports the flag that these three steps set.
 */
package se.sr.android.metric;

import android.os.CountDownTimer;

import se.sr.android.utilities.OnDone;

public class CountDown {

	private final long _millisInFuture;
	private final long _countDownInterval;
	
	private CountDownTimer _timer;
	private final OnDone _callback;
	private boolean _running;
	
	public CountDown(long millisInFuture, long countDownInterval, OnDone callback) {
		_millisInFuture = millisInFuture;
		_countDownInterval = countDownInterval;
		_callback = callback;
		_timer = null;
	}
	
	private CountDownTimer getTimer() {
		return new CountDownTimer(_millisInFuture, _countDownInterval) {

			@Override
			public void onTick(long millisUntilFinished) {}
		
			@Override
			public void onFinish() {
				finished();
			}
		};
	}
	
	public void start() {
		_running = true;
		if (_timer == null) {
			_timer = getTimer();
			_timer.start();
		}
	}
	
	public void cancel() {
		if (_timer != null) {
			_timer.cancel();
		}
		_timer = null;
		_running = false;
	}
	
	/**
	 * Clears the state before calling back, so the callback sees isRunning as false and a later
	 * start builds a fresh timer.
	 */
	private void finished() {
		_timer = null;
		_running = false;
		_callback.onDone();
	}

	public boolean isRunning() {
		return _running;
	}
}
