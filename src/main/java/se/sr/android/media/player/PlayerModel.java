/*
 * Runs audio playback as a service that keeps play state in a few flags and announces each change
 * as a player event through dispatchEvent. Callers start audio with play(uri), which sets the
 * state and sends NEW_AUDIO; pause, play, seek, stop and stopForNext then move it on, while
 * onLoadingComplete, onProgress, onSeekComplete and onError take reports back. Every call that
 * starts playback goes through keepInForeground, which starts a thread over a ProgressUpdater
 * posting to the injected handler about once a second, starts the music tracker, takes audio focus
 * and shows the notification; releaseFromForeground undoes all of it. The handler, tracker,
 * callback activity and image helper come in through setters and take effect from the next start.
 */
package se.sr.android.media.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fentarel.function.IResultListener;

import se.sr.android.R;
import se.sr.android.SRPlayerService;
import se.sr.android.SRSettings;
import se.sr.android.controls.RemoteUpdater;
import se.sr.android.metric.IMusicTracker;
import se.sr.android.models.IBroadcast;
import se.sr.android.models.LiveItem;
import se.sr.android.models.PlayableType;

public class PlayerModel extends SRPlayerService implements IPlayerModel, IPlayerController {

    private static final String TAG = PlayerModel.class.getSimpleName();

    /**
     * Intent extra key for the notification button action that onStartCommand hands to the
     * RemoteUpdater.
     */
    public static final String REMOTE_ACTION = "remote_action";
    protected final int NOTIFICATION_ID = 1;

    /**
     * Created in onCreate and set to null in onDestroy, so the getters that read it check for null
     * and report -1 or 0 instead.
     */
    private Player _player;

    /**
     * A Thread can be started only once, so releaseFromForeground drops it and keepInForeground
     * builds a new one over the same ProgressUpdater.
     */
    private Thread _progressThread;
    private ProgressUpdater _progressUpdater;
    private RemoteUpdater _remoteUpdater;
    private Class _remotePlayerCallbackActivity;

    /**
     * ProgressUpdater posts to this handler every tick and receives it when the updater is first
     * built, so it must be set before the first play, and later changes do not reach an existing
     * updater.
     */
    private Handler _progressHandler;
    /**
     * Seek target as a fraction of the track, held within 0 to 1 by seek.
     */
    private float _seekTo;
    private boolean _live;
    private boolean _playing = false;
    /**
     * _playing and _stopped together give three states: playing (true, false), paused (false,
     * false) and stopped (false, true).
     */
    private boolean _stopped = true;
    private boolean _seeking = false;
    private boolean _buffering = false;
    private boolean _muted = false;
    /**
     * True from a new source until onLoadingComplete, which acts once per load because it checks
     * and clears this flag.
     */
    private boolean _loading = true;
    private LiveItem _currentLiveInfo;
    private String _uri = null;
    private IBroadcast _current = null;
    private IMusicTracker _musicTracker;

    private boolean _active;
    /**
     * Set only when a focus request is granted; it guards both the request in showNotification and
     * the abandon in releaseFromForeground.
     */
    private boolean _hasAudioFocus;
    /**
     * Marks a pause caused by transient focus loss, so only that pause is resumed when focus
     * returns.
     */
    private boolean _pausedByAudioFocusChanged;
    private int _lastPositionInSeconds = 0;
    private IFetchCurrentImageHelper _fetchCurrentImageHelper;
    /**
     * Holds the focus listener given to requestAudioFocus; the same instance is passed to
     * abandonAudioFocus so the release matches the request.
     */
    private Object audiomanagerForAndroid8AndUp = null;

    public void setRemotePlayerCallbackActivity(Class activity) {
        _remotePlayerCallbackActivity = activity;
    }

    public void setMusicTrackerImplementation(IMusicTracker implementation) {
        _musicTracker = implementation;
    }

    public void setProgressHandlerImplementation(Handler handler) {
        _progressHandler = handler;
    }

    public void setFetchCurrentImageHelper(IFetchCurrentImageHelper helper) {
        _fetchCurrentImageHelper = helper;
    }

    public LiveItem getCurrentLiveInfo() {
        return _currentLiveInfo;
    }

    public void setCurrentLiveInfo(LiveItem value) {
        _currentLiveInfo = value;
    }

    public IBroadcast getCurrent() {
        return _current;
    }

    public void setCurrent(IBroadcast value) {
        _current = value;
    }

    public void setIsLive(boolean state) {
        _live = state;
    }

    public boolean isLive() {
        return _live;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.w(TAG, "Creating the PlayerModel");
        _player = Player.getInstance(getApplicationContext(), this, this);

        // Lets updateData dispatch; onDestroy clears it before anything else is torn down.
        _active = true;

    }

    /**
     * Seeking is refused with no current broadcast, for live streams, and for on-demand items
     * while the settings report RTSP seeking problems.
     */
    public boolean canSeek() {
        return _current != null && _current.getType() != PlayableType.LIVE
                && !(_current.getType() == PlayableType.ON_DEMAND && SRSettings.havingProblemSeekingInRTSP());
    }
    @Override
    public void onDestroy() {
        // Cleared before the player is destroyed so updateData stops dispatching. After this,
        // getDuration and getPosition report -1. Progress, tracking and audio focus end with it.
        _active = false;
        releaseFromForeground();
        _player.destroy();
        _player = null;
        super.onDestroy();
    }

    public void seek(float progress) {
        if (canSeek()) {
            _seeking = true;
            // Clamps to a fraction: 1.4 becomes 1 and -0.2 becomes 0. _seeking stays true until
            // onSeekComplete, and meanwhile isPlaying, isPaused and isStopped all report false.
            _seekTo = Math.min(Math.max(0f, progress), 1f);
            dispatchEvent(PlayerEvent.PLAY_STATUS);
        } else {
            // When seeking is not allowed the state is left untouched and the user only sees a
            // short message.
            Toast toast = Toast.makeText(getApplicationContext(), R.string.problem_seeking, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    public void onSeekComplete() {
        _seeking = false;
        dispatchEvent(PlayerEvent.PLAY_STATUS);
    }

    public void onBufferProgress(float percent) {
    }

    public void buffer() {
        _buffering = true;
        dispatchEvent(PlayerEvent.BUFFER_PROGRESS);
    }

    public void onBufferDone() {
        _buffering = false;
        dispatchEvent(PlayerEvent.BUFFER_PROGRESS);
    }

    public void onLoadingComplete() {
        if(_loading) {
            _loading = false;

            // Non-live audio then counts as buffering until onProgress sees a position above 0, so
            // listeners do not show it as playing before sound starts.
            if(_live == false) {
                _buffering = true;
            }
            dispatchEvent(PlayerEvent.PLAY_STATUS);
        }

    }

    public void onError() {
        Log.e(TAG, "ERROR DISPATCHED FROM PLAYER");
        // ERROR goes out first, while the music tracker still listens. Then the foreground state,
        // the progress thread and audio focus are dropped and every flag is cleared so the model
        // reads as stopped before PLAY_STATUS.
        dispatchEvent(PlayerEvent.ERROR);
        releaseFromForeground();
        _playing = false;
        _stopped = true;
        _seeking = false;
        _buffering = false;
        _loading = false;
        dispatchEvent(PlayerEvent.PLAY_STATUS);
    }

    public void mute() {
        _muted = true;
        dispatchEvent(PlayerEvent.VOLUME);
    }

    public void unMute() {
        _muted = false;
        dispatchEvent(PlayerEvent.VOLUME);
    }

    @Override
    public void play() {
        // From stopped with a known uri the source is loaded afresh with NEW_AUDIO; from paused
        // only PLAY_STATUS is sent; while already playing, or stopped with no uri, nothing
        // happens.
        if(_stopped && _uri != null) {
            keepInForeground();
            _loading = true;
            _playing = true;
            _stopped = false;
            dispatchEvent(PlayerEvent.NEW_AUDIO);
        }
        else if(!_playing) {
            keepInForeground();
            _playing = true;
            _stopped = false;
            dispatchEvent(PlayerEvent.PLAY_STATUS);
        }
    }

    public void play(String uri) {
        // Always starts over, even for the same uri, clearing the seek and buffer state left by
        // the previous source.
        keepInForeground();
        _uri = uri;
        _playing = true;
        _stopped = false;
        _seeking = false;
        _buffering = false;
        _loading = true;
        dispatchEvent(PlayerEvent.NEW_AUDIO);
    }

    public void onProgress() {
        // Progress goes out only once the player reports a position and, for non-live audio, also
        // a duration; live streams pass without one. Example: on demand with position 0 and
        // duration -1, nothing is sent.
        if (_player != null && _player.getPosition() > -1 && (_live || _player.getDuration() > -1)) {
            dispatchEvent(PlayerEvent.PLAYHEAD_PROGRESS);
            // The first position above 0 ends the buffering set by onLoadingComplete, and
            // PLAY_STATUS tells listeners.
            if (_player.getPosition() > 0) {
                if (_buffering == true) {
                    Log.d(TAG, "Resetting _buffering to false since we have progress");
                    _buffering = false;
                    dispatchEvent(PlayerEvent.PLAY_STATUS);
                }
            }
        }
    }

    public void updateData() {
    	// Live info is sent only for a live source while the service is active, which stops
    	// dispatches once onDestroy has begun.
    	if(_currentLiveInfo!=null && isLive() && _active) {
            Log.d(TAG, "Sending data update to views");
    		dispatchEvent(PlayerEvent.DATA);
    	}
    }

    public void pause() {
        if(_playing) {
            _playing = false;
            // _stopped stays false so isPaused reports true and a later play() resumes with
            // PLAY_STATUS instead of reloading.
            _stopped = false;
            dispatchEvent(PlayerEvent.PLAY_STATUS);
        }
    }

    public void stop() {
        // The foreground release runs even when already stopped, while the events go out only on a
        // real change from playing or paused.
        releaseFromForeground();
        if(!_stopped) {
            _playing = false;
            _stopped = true;
            dispatchEvent(PlayerEvent.PLAY_STATUS);
            dispatchEvent(PlayerEvent.PLAYHEAD_PROGRESS);
        }
    }

    public void stopForNext() {
        // Clearing the current items and setting _loading before stop() means any PLAY_STATUS that
        // stop() sends already shows the model loading with no current item.
        _currentLiveInfo = null;
        _current = null;
        _loading = true;
        stop();
    }

    public boolean isPlaying() {
        // Seek and buffer phases hide the basic state, so isPlaying, isPaused and isStopped all
        // report false while either is true.
        if(_seeking || _buffering)
            return false;
        return _playing && !_stopped;
    }

    public boolean isPaused() {
        if(_seeking || _buffering)
            return false;
        return !_stopped && !_playing;
    }

    public boolean isStopped() {
        if(_seeking || _buffering)
            return false;
        return _stopped;
    }

    public boolean isSeeking() {
        return _seeking;
    }

    public float getSeek() {
        return _seekTo;
    }

    public float getBufferPercent() {
        // Zero or negative readings and a missing player both give 0.
        return _player != null && _player.getBufferedPercent() > 0 ? _player.getBufferedPercent()
                : 0;
    }

    public boolean isBuffering() {
        return _buffering;
    }

    public String getUri() {
        return _uri;
    }

    public int getDuration() {
        return _player != null ? _player.getDuration() : -1;
    }

    public int getPosition() {
        return _player != null ? _player.getPosition() : -1;
    }

    public boolean isMuted() {
        return _muted;
    }

    public boolean isLoading() {
        return _loading;
    }

    public void keepInForeground() {
        // The updater is built once and reused; prepareToRun runs just before each new thread
        // starts, so an updater stopped earlier loops again.
        if(_progressUpdater == null) {
            _progressUpdater = new ProgressUpdater(_progressHandler, this);
        }

        if (_musicTracker != null) {
            _musicTracker.start(this);
        }

        if (_progressThread == null) {
            _progressThread = new Thread(_progressUpdater);
        }

        if (!_progressThread.isAlive()) {
            Log.d(TAG, "Starting a new progress thread!");
            _progressUpdater.prepareToRun();
            _progressThread.start();
        }

        showNotification();
    }

    public void releaseFromForeground() {
        if (_progressUpdater != null) {
            _progressUpdater.stop();
        }
        // The interrupt ends the current sleep early so the loop rechecks the flag cleared just
        // above and exits.
        if  (_progressThread != null && _progressThread.isAlive()){
              _progressThread.interrupt();
        }
        if (_musicTracker != null) {
            _musicTracker.stop();
        }
        if (_remoteUpdater != null) {
            _remoteUpdater.clear();
        }
        // Nulled so the next keepInForeground makes a fresh thread, and onStartCommand ignores
        // remote actions until a new notification exists.
        _progressThread = null;
        _remoteUpdater = null;
        if (_hasAudioFocus && hasAudioManager()) {
            AudioManager am = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(((AudioManager.OnAudioFocusChangeListener) audiomanagerForAndroid8AndUp));
            _hasAudioFocus = false;
        }
        // Passing true also removes the notification.
        stopForeground(true);
    }

    private void showNotification() {
        // Focus is requested only when not already held; a failed or delayed result leaves the
        // flag false, so the next start asks again with a new listener.
        if (!_hasAudioFocus && hasAudioManager()) {
            AudioManager am = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audiomanagerForAndroid8AndUp = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    onAudioFocusChangedInListener(focusChange);
                }
            };
            int result = am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) audiomanagerForAndroid8AndUp,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
            switch (result) {
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    _hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                    break;
            }
        }

        //we can't show notification if no callback activity is provided
        if (_remotePlayerCallbackActivity != null) {
            // A new RemoteUpdater replaces any earlier one on each start, built over the remote
            // layout with an intent that opens the callback activity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, _remotePlayerCallbackActivity),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.micro_player_remote);

            _remoteUpdater = new RemoteUpdater(this, remoteView, this, contentIntent);
            _remoteUpdater.showNotification();
        }

    }

    public void getCurrentImage(IResultListener<Bitmap> resultListener) {

        // Both image methods need the helper injected first and throw otherwise.
        if (_fetchCurrentImageHelper == null) {
            throw new RuntimeException("No implementation of IFetchCurrentImageHelper injected to playermodel");
        }

        _fetchCurrentImageHelper.fetchCurrentImage(this, resultListener);

    }

    public void getCurrentImageUrl(IResultListener<String> resultListener) {

        if (_fetchCurrentImageHelper == null) {
            throw new RuntimeException("No implementation of IFetchCurrentImageHelper injected to playermodel");
        }

        _fetchCurrentImageHelper.fetchCurrentImageUrl(this, resultListener);
    }

    public void onAudioFocusChangedInListener(int focusChange) {
        // Transient loss mutes a live stream but pauses other audio; ducking always mutes;
        // regaining focus resumes only a pause made here and otherwise unmutes; permanent loss
        // stops, which also gives up focus.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Lost focus temporarily.
            if (isLive()) {
                // mute player
                mute();
            }
            else {
                if (isPlaying()) {
                    // pause player
                    pause();
                    _pausedByAudioFocusChanged = true;
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            mute();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (isPaused() && _pausedByAudioFocusChanged) {
                _pausedByAudioFocusChanged = false;
                play();
            }
            else {
                unMute();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stop();
        }

    }

    private boolean hasAudioManager() {
        // Greater than ECLAIR_MR1 means API level 8 or newer, where focus is requested and
        // abandoned.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flagType = super.onStartCommand(intent, flags, startId);

        // Remote actions are handled only while the player and a notification updater both exist;
        // otherwise the parent's result is returned unchanged.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey(REMOTE_ACTION)
                && _player != null && _remoteUpdater != null) {

            boolean success = _remoteUpdater.update(this, intent.getExtras().getInt(REMOTE_ACTION));

            if (!success) {
                // A failed remote update asks the system not to recreate the service if it is
                // killed.
                flagType = START_NOT_STICKY;
            }
        }

        return flagType;
    }

}
