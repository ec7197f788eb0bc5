/*
 * Turns player model events into analytics events for the item being played, with onEvent as the
 * single entry point. A new item sends a start event and arms two countdowns. Play-status changes
 * stop the countdowns or re-arm them while loading, buffering or seeking. Progress events count
 * listened seconds and may mark the item as heard to 80 percent, and errors send a failure event.
 * Every event carries the current statistics key, and live and non-live items draw their action
 * names from separate arrays indexed the same way.
 */
package se.sr.android.metric;

import android.util.Log;

import com.google.analytics.tracking.android.Tracker;

import se.sr.android.event.Event;
import se.sr.android.event.IEventListener;
import se.sr.android.media.player.IPlayerModel;
import se.sr.android.media.player.PlayerEvent;
import se.sr.android.utilities.OnDone;

public class MusicTracker implements IMusicTracker, IEventListener {
	
	private static final String CATEGORY = "app";
	private static final String CATEGORY_ERROR = "appfel";
	    
	private static final long TWENTY_SECONDS = 20000;
	private static final long TEN_SECONDS = 10000;
		
	/**
	 * Index 0 starts an item, 1 reports listening time, 2 marks five seconds and 3 marks the end.
	 * The live array has no index 3, so listenedAtEnd sends only for non-live items.
	 */
	private String[] actions = new String[] {"sandning_spela", "sandning_lyssnar", "sandning_lyssnat5sek", "sandning_avlyssnat"};
	private String[] actionsLive = new String[] {"direkt_spela", "direkt_lyssnar", "direkt_lyssnat5sek"};
	/**
	 * Indexes 0, 1 and 2 are the failure, long-buffering and timeout actions picked by
	 * reportError; errorsLive follows the same order.
	 */
	private String[] errors = new String[] {"sandning_failed", "sandning_buffring10s", "sandning_timeout20s"};
	private String[] errorsLive = new String[] {"direkt_failed", "direkt_buffring10s", "direkt_timeout20s"};
  
	private String _currentKey;
	private long _seconds;
	private boolean _isLive;
	
	private IPlayerModel _player;
	private final CountDown _bufferCountDown;
	private final CountDown _timeoutCountDown;
	
	private final Tracker _tracker;
	
	/**
	 * Set once the end mark is sent, so progress events past 80 percent do not repeat it.
	 */
	private boolean _reported80;

	private final OnDone onBufferTimeout = new OnDone() {
    	
        @Override
        public void onDone() {
        	sendLongBuffering();
   		}
    }; 
    
private final OnDone onTimeout = new OnDone() {
    	
        @Override
        public void onDone() {
        	sendTimeout();
   		} 
    }; 
  	
	public MusicTracker(IPlayerModel player) {
		// The buffer countdown reports long buffering after 10 seconds and the timeout countdown
		// reports a timeout after 20. Ticks are ignored, so only the total delay matters.
		_bufferCountDown = new CountDown(TEN_SECONDS, 5000, onBufferTimeout);
		_timeoutCountDown = new CountDown(TWENTY_SECONDS, TEN_SECONDS, onTimeout);
		_tracker = GATracker.getInstance().getMusicTracker();
		_reported80 = false;
	}
	
	/**
	 * Only the first player is attached; later calls do nothing until stop clears it.
	 */
	public void start(IPlayerModel player) {
		if (_player == null ) {
			_player = player;
			_player.addEventListener(PlayerEvent.NEW_AUDIO, this);
			_player.addEventListener(PlayerEvent.PLAYHEAD_PROGRESS, this);
			_player.addEventListener(PlayerEvent.PLAY_STATUS, this);
			_player.addEventListener(PlayerEvent.ERROR, this);
		}
	}
	
	public void startMusic(final String statkey, final boolean isLive) {
		_currentKey = statkey;
		_seconds = 0;
		_reported80 = false;
		_isLive = isLive;
		String action = _isLive ? actionsLive[0] : actions[0];
		_tracker.sendEvent(CATEGORY, action, _currentKey, 0L);
		
		Log.v("GA Event", "Action: " + action + "     statKey: " + _currentKey);
		
	}
	
	
	
	/**
	 * Worked trace: second 5 sends the five-second action, and seconds 10 through 60 each send the
	 * listening action with value 10. Seconds 61 to 119 send nothing, and 120, 180 and so on send
	 * it with value 60.
	 */
	public void addListenedSecond() {
		_seconds++;
		String action;
		if (_seconds > 60) {
			if (_seconds % 60 == 0) {
				action = _isLive ? actionsLive[1] : actions[1];
				_tracker.sendEvent(CATEGORY, action, _currentKey, 60L);
				
				Log.v("GA Event", "Action: " + action + " 60     statKey: " + _currentKey);
			}
		} else if (_seconds == 5) {
			action = _isLive ? actionsLive[2] : actions[2];
	        _tracker.sendEvent(CATEGORY, action, _currentKey, 0L);
	        
	        Log.v("GA Event", "Action: " + action + "     statKey: " + _currentKey);
		} else if (_seconds % 10 == 0) {
			action = _isLive ? actionsLive[1] : actions[1];
			_tracker.sendEvent(CATEGORY, action, _currentKey, 10L);
			Log.v("GA Event", "Action: " + action + " 10     statKey: " + _currentKey);
		}
	}
	
	public void listenedAtEnd() {
		if (!_isLive) {
			_reported80 = true;
			final String action = actions[3];
			_tracker.sendEvent(CATEGORY, action, _currentKey, 0L);
			Log.v("GA Event", "Action: " + action + "     statKey: " + _currentKey);
		}
	}
	
	private void sendError() {
		reportError(0);
	}
	
	private void sendLongBuffering() {
		reportError(1);
	}
	
	private void sendTimeout() {
		reportError(2);
	}	
	
	private void reportError(int index) {
		if (_isLive) {
			_tracker.sendEvent(CATEGORY_ERROR, errorsLive[index], _currentKey, 0L);
	        Log.v("GA Event", "Error: " + errorsLive[index] + "     statKey: " + _currentKey);
		} else {		
			_tracker.sendEvent(CATEGORY_ERROR, errors[index], _currentKey, 0L);
	        Log.v("GA Event", "Error: " + errors[index] + "     statKey: " + _currentKey);
		}
	}
	
	/**
	 * Starts the listened count over, so the next five-second and ten-second marks count from
	 * here.
	 */
	public void interruptSeconds() {
		_seconds = 0;
		_reported80 = false;
	}
	
	
	/**
	 * A countdown that is already running is left alone, so its delay counts from when it first
	 * started, not from the latest loading or buffering event.
	 */
	private void startTimers() {
		if (!_bufferCountDown.isRunning()) {
			_bufferCountDown.start();
		}
		if (!_timeoutCountDown.isRunning()) {
			_timeoutCountDown.start();
		}
	}

	private void stopTimers() {
		if (_bufferCountDown.isRunning()) {
			_bufferCountDown.cancel();
		}
		if (_timeoutCountDown.isRunning()) {
			_timeoutCountDown.cancel();
		}
	}
	
	@Override
	public void onEvent(Event event) {
		// With no player or no current item, every event just resets counting and stops the
		// timers.
		if (_player == null || _player.getCurrent() == null) {
			interruptSeconds();
			stopTimers();
		} else if (event == PlayerEvent.NEW_AUDIO) {
			startMusic(_player.getCurrent().getStatisticsKey(), _player.isLive());
			startTimers();
		} else if (event == PlayerEvent.ERROR) {
			sendError();
			
		} else if (event == PlayerEvent.PLAY_STATUS) {
			// Timers run only while the player is loading, buffering or seeking. Reaching normal
			// playback before 10 or 20 seconds cancels the pending error reports.
			if (!_player.isLoading() && !_player.isBuffering() && !_player.isSeeking()) {
				stopTimers();
			} else {
				startTimers();
			}
			if (_player.isStopped()) {
				interruptSeconds();
			}
		} else if (event == PlayerEvent.PLAYHEAD_PROGRESS && !_player.isSeeking()) {
			// Each progress event outside seeking counts as one listened second.
			addListenedSecond();
			
			// Sent at most once per item, until startMusic or interruptSeconds resets it. An item
			// whose duration is not known yet is not at its end.
			if ( !_reported80 && !_isLive && _player.getDuration() > 0 && ((double) _player.getPosition() / (double) _player.getDuration()) >= 0.8d) {
				listenedAtEnd();
			}
		}
	}

	/**
	 * Detaches from the player and cancels both countdowns, after which start may attach a player
	 * again.
	 */
	@Override
	public void stop() {
		if (_player != null) {
			_player.removeEventListener(PlayerEvent.NEW_AUDIO, this);
			_player.removeEventListener(PlayerEvent.PLAYHEAD_PROGRESS, this);
			_player.removeEventListener(PlayerEvent.PLAY_STATUS, this);
			_player.removeEventListener(PlayerEvent.ERROR, this);
			_player = null;
		}
		stopTimers();
	}
}
