package se.sr.android.media.player;

import android.os.Handler;
import android.util.Log;

/**
 * Posts a position update about once a second. For live audio it also posts a live-data fetch
 * every 30 ticks, on ticks 3, 33, 63 and so on.
 */
public class ProgressUpdater implements Runnable {
    public static final int MESSAGE_PLAYER_UPDATE_POSITION = 2;
    public static final int MESSAGE_FETCH_LIVE_DATA = 4;

    private static final int INFO_UPDATER_INTERVAL = 30; // seconds

    private final PlayerModel _service;

    private final Handler _handler;

    /**
     * Never reset, so a reused updater continues the count.
     */
    private int _ticks = 0;

    private boolean _shouldRun;

    public ProgressUpdater(Handler handler, PlayerModel service) {
        _handler = handler;
        _service = service;
    }

    /**
     * Synchronized with isRunning so a flag written on the caller's thread is seen by the loop.
     */
    public synchronized void stop() {
        _shouldRun = false;
    }

    /**
     * Lets a stopped updater run again. Called before its thread starts, so a stop() that comes
     * before the thread's first line still ends it.
     */
    public synchronized void prepareToRun() {
        _shouldRun = true;
    }

    private synchronized boolean isRunning() {
        return _shouldRun;
    }

    @Override
    public void run() {
        while (isRunning()) {
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_PLAYER_UPDATE_POSITION));
            if (_service.isLive() && _ticks % INFO_UPDATER_INTERVAL == 3) {
                Log.d("ProgressUpdater", "Sending instructions to update live data for current");
                _handler.sendMessage(_handler.obtainMessage(MESSAGE_FETCH_LIVE_DATA));
            }
            _ticks++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Woken early by stop(): the loop's check decides, and later sleeps still wait.
            }
        }
    }
}
