/*
 * Plays one audio URI at a time on an Android MediaPlayer, driven by events from the player model
 * and reporting back through the controller. A NEW_AUDIO event runs play(uri), which releases any
 * old player, builds a fresh one, sets the data source and calls prepareAsync. MediaPlayer then
 * calls back into onPrepared, onInfo, onBufferingUpdate, onSeekComplete, onCompletion and onError,
 * which update local state and call controller methods. Because MediaPlayer does not expose its
 * lifecycle, _state tracks it by hand, and every method that touches _player checks _state first.
 * A single instance is shared through getInstance until destroy clears it.
 */
package se.sr.android.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import se.sr.android.event.Event;
import se.sr.android.event.IEventListener;

/**
 * Player (responsible for playing clips)
 * Note: This class uses singleton pattern
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, IEventListener {

    private static String TAG = Player.class.getName();
    /*
     * Member variables
     */
    private final IPlayerModel _model;
    private final IPlayerController _controller;
    private final Context _context;

    /**
     * Starting at END means the first play(uri) always builds a new MediaPlayer.
     */
    private State _state = State.END;

    /**
     * Kept outside the MediaPlayer so a mute survives when the player is rebuilt; onEvent only
     * ever sets 0 or 1.
     */
    private float _volume = 1.0f;

    private MediaPlayer _player;
    /**
     * -1 means unknown; the getters return this cached value while the player cannot be queried.
     */
    private int _duration = -1;
    private int _position = -1;
    private String _playingURI;
    /**
     * True between MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END, while
     * onBufferingUpdate counts ticks.
     */
    private boolean _startBufferCalled = false;
    /**
     * A value above -1 is applied once in onPrepared and then cleared.
     */
    private int _seekToPosition = -1;
    /**
     * True from seekTo until onSeekComplete; PLAY_STATUS events that arrive in between are
     * ignored.
     */
    private boolean _seeking;

    /**
     * Fraction from 0 to 1, or -1 when unknown: 1 for a local path, 0 after stop.
     */
    private float _buffered = -1;
    private int _bufferedTicks;

    /**
     * Registers this instance with the model; destroy removes the same four listeners.
     */
    private Player(Context context, IPlayerModel model, IPlayerController controller) {
        _context = context;
        _model = model;
        _controller = controller;

        _model.addEventListener(PlayerEvent.ERROR, this);
        _model.addEventListener(PlayerEvent.NEW_AUDIO, this);
        _model.addEventListener(PlayerEvent.PLAY_STATUS, this);
        _model.addEventListener(PlayerEvent.VOLUME, this);
    }

    private static Player _instance;

    /**
     * The arguments are used only when no instance exists, on the first call or after destroy;
     * later calls ignore them.
     */
    public static Player getInstance(Context context, IPlayerModel model, IPlayerController controller) {
        if (_instance == null) {
            _instance = new Player(context, model, controller);
        }

        return _instance;
    }

    @Override
    public void onEvent(Event event) {
        // In PLAY_STATUS, a seek request takes precedence, then any seek still running suppresses
        // the rest. Play and pause are issued only when MediaPlayer's own isPlaying differs from
        // the model, so repeated events do nothing.
        if (event == PlayerEvent.NEW_AUDIO) {
            play(_model.getUri());
        } else if (event == PlayerEvent.VOLUME) {
            setVolume(_model.isMuted() ? 0 : 1);
        } else if (event == PlayerEvent.PLAY_STATUS) {
            if (_model.isSeeking()) {
                seek(_model.getSeek());
            } else if (_seeking) {
                Log.d(TAG, "We are coming back from seek, don't do nothing yet");
            } else if (_model.isPlaying()) {
                if (_player != null && !_player.isPlaying()) {
                    play();
                }
            } else if (_model.isPaused()) {
                if (_player != null && _player.isPlaying()) {
                    pause();
                }
            } else if (_model.isStopped()) {
                stop();
            }
        }
    }

    /**
     * Rebuilds when the URI changes or the state cannot resume playback; the same URI in PREPARED,
     * STARTED or PAUSED just resumes, and a null URI always falls to play().
     */
    private void play(String uri) {
        if (uri != null && (
                !uri.equals(_playingURI) || _state == State.IDLE || _state == State.END || _state == State.ERROR || _state == State.STOPPED)) {
            reset();
            player();
            _playingURI = uri;

            try {
                _player.setDataSource(_context, Uri.parse(_playingURI));
                Log.d(TAG, "_player.setDataSource( " + _playingURI + " )");
                _state = State.INITIALIZED;

                // A path starting with "/" counts as fully buffered, since no buffering updates
                // are expected to raise it.
                if (_playingURI.startsWith("/")) {
                    _buffered = 1;
                } else {
                    _buffered = -1;
                }

                // Set before prepareAsync so the state is already PREPARING when onPrepared moves
                // it to PREPARED.
                _state = State.PREPARING;
                _player.prepareAsync();
                Log.d(TAG, "_player.prepareAsync()");
            } catch (IOException err) {
                Log.e(TAG, "Error setting data source!");
                err.printStackTrace();
                // -1 is not one of the codes onError ignores, so the player is released and the
                // controller is told of the error.
                onError(_player, -1, -1);
            }
        } else {
            play();
        }
    }

    private void pause() {
        if (_state == State.STARTED || _state == State.PAUSED) {
            _player.pause();
            _state = State.PAUSED;
            Log.d(TAG, "_player.pause()");
        } else {
            Log.w(TAG, "Tried to pause a stream in erroneous state, ignoring!");
        }
    }

    private void play() {
        // PREPARED is allowed, so playback can start before any buffering has been reported.
        if (_state == State.PREPARED || _state == State.STARTED || _state == State.PAUSED || _state == State.COMPLETED) {
            if (_state == State.PREPARED) {
                Log.d(TAG, "Still buffering?");
            }

            _player.start();
            Log.d(TAG, "_player.start()");
            _state = State.STARTED;
        } else if (_state == State.STOPPED) {
            // stop() released the player, so a new one is built for the same URI.
            play(_playingURI);
        } else {
            Log.w(TAG, "Tried to play a stream in erroneous state, ignoring!");
        }
    }

    private void stop() {
        // The player is released rather than kept stopped, so a later play(uri) sees STOPPED and
        // builds a fresh one. A second stop finds no player and is ignored.
        if (_state == State.PREPARED || _state == State.STARTED || _state == State.PAUSED || _state == State.COMPLETED) {
            _player.stop();
            Log.d(TAG, "_player.stop()");
            _player.release();
            _player = null;
            _buffered = 0;
            Log.d(TAG, "And we are releasing it!");
            _state = State.STOPPED;
        } else {
            Log.w(TAG, "Tried to stop a stream in erroneous state, ignoring!");
        }
    }

    /**
     * percent is a fraction of the duration: with a duration of 600000 ms, 0.25 calls
     * seekTo(150000). A non-seekable stream or a value of 1 or more skips the seek but still fires
     * onSeekComplete, so the controller is always answered.
     */
    private void seek(float percent) {
        if (!(_state == State.PREPARED || _state == State.STARTED || _state == State.PAUSED || _state == State.COMPLETED)) {
            return;
        }

        if (_model.canSeek() && percent < 1) {
            _seeking = true;
            _player.seekTo((int) Math.floor(_player.getDuration() * percent));
        } else {
            onSeekComplete(_player);
        }
    }

    /**
     * The value is stored every time but applied only when the model reports playing or paused;
     * otherwise player() applies it to the next MediaPlayer it builds.
     */
    private void setVolume(float percentage) {
        _volume = percentage;
        if (_model != null && (_model.isPlaying() || _model.isPaused())) {
            _player.setVolume(_volume, _volume);
        }
    }

    public int getDuration() {
        // Outside these states the last value read is returned, or -1 if none has been read yet.
        if (_state == State.PREPARED || _state == State.STARTED || _state == State.PAUSED || _state == State.COMPLETED) {
            _duration = _player.getDuration();
        }
        return _duration;
    }

    public int getPosition() {
        if (_state == State.PREPARED || _state == State.STARTED || _state == State.PAUSED || _state == State.COMPLETED) {
            _position = _player.getCurrentPosition();
        } else if (_state == State.STOPPED) {
            _position = 0;
        }

        return _position;
    }

    /**
     * Releases rather than calling MediaPlayer.reset, and always leaves END so that player()
     * builds a new instance.
     */
    private void reset() {
        if (_player != null) {
            Log.d(TAG, "We want to reset!");
            Log.d(TAG, "state is: " + _state.name());
            Log.d(TAG, "We release instead of reset because of froyo");
            _player.release();
            _player = null;
            _state = State.END;
            Log.d(TAG, "reset()");
        } else {
            _state = State.END;
        }
    }

    /**
     * Returns the existing player unless there is none or the state is END; a new player starts
     * with the stored volume, this object as every listener, and cleared cached duration, position
     * and buffer values.
     */
    private MediaPlayer player() {
        if (_player == null || _state == State.END) {
            _player = new MediaPlayer();
            _state = State.IDLE;
            _player.setLooping(false);
            _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A mute set while no player existed holds for the new one.
            _player.setVolume(_volume, _volume);
            _player.setOnBufferingUpdateListener(this);
            _player.setOnCompletionListener(this);
            _player.setOnErrorListener(this);
            _player.setOnInfoListener(this);
            _player.setOnPreparedListener(this);
            _player.setOnSeekCompleteListener(this);

            _duration = -1;
            _position = -1;
            _buffered = -1;
            Log.d(TAG, "Creating a new mediaplayer");
        }
        return _player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.v(TAG, "buffered -> (" + percent + ")");
        // A report of 0 keeps the previous fraction; 45 becomes 0.45.
        if (percent > 0) {
            _buffered = percent / (float) 100;
        }
        Log.d(TAG, "onBufferingUpdate: Player isPlaying(): " + _player.isPlaying() + ", _model.isBuffering: " + _model.isBuffering() + ", _startBufferCalled: " + _startBufferCalled);
        if (_startBufferCalled) {
            Log.d(TAG, "State is buffering, and we have buffered some?!");
            _bufferedTicks++;

	    // When buffering has been flagged for more than 1000 updates and the player is not
	    // playing, it is started directly and the count restarts.
	    if ( _bufferedTicks > 1000 && !_player.isPlaying() ) {
               Log.d( TAG, "Trying to resume player if it's in a paused state" );
               _player.start();
               _bufferedTicks = 0;
            }
        } else {
            Log.v(TAG, "not in buffering state....");
            // The count restarts whenever an update arrives outside a buffering period.
            _bufferedTicks = 0;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "Playback completed");

        // A live stream should not end, so it is restarted through the controller while the model
        // still wants playback.
        if (_model.isLive() && _model.isPlaying()) {
            Log.d("TRACE", "Restarting since it's live, playing and can't complete");
            Log.d(TAG, "Restarting since it's live, playing and can't complete");
            _controller.stop();
            _controller.play();
        } else {
            // _position is only refreshed by getPosition. An end more than 10 s early counts as a
            // failure: with a position of 50000 and a duration of 300000, 60000 < 300000 goes to
            // onError. An unknown duration of -1 always stops.
            if (_position + 10000 < _duration) {
                onError(_player, 0, 0);
            } else {
                _controller.stop();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean bRet = false;
        Log.e(TAG, "Error (" + what + ", " + extra + ")");
        // Only the two codes below are treated as non-fatal and return true; every other code
        // tears the player down.
        switch (what) {
            case PlayerCodes.Error_AlreadyExists:
            case PlayerCodes.Error_Cancelled:
                Log.w(TAG, "Ignoring error since it's not fatal!");
                bRet = true;
                break;
            default:
                _state = State.ERROR;
                _player.reset();
                _player.release();
                _player = null;
                // END, not ERROR, is left so that the next play(uri) rebuilds the player.
                _state = State.END;
                bRet = false;
                _controller.onError();
        }

        return bRet;
    }

    /**
     * Always returns false. The buffering start and end cases set or clear the flag that
     * onBufferingUpdate reads and notify the controller.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean bRet = false;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Log.d(TAG, "bad interleaving, heavy work may occur");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.d(TAG, "Buffering");
                _controller.buffer();
                _startBufferCalled = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.d(TAG, "BufferingComplete");
                _controller.onBufferDone();
                _startBufferCalled = false;
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Log.d(TAG, "on metadata");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Log.d(TAG, "not seekable media");
                break;
            // network bandwidth info
            case 703:
                Log.d(TAG, "Bandwidth is " + extra + "bps");
                break;
            default:
                Log.d(TAG, "onInfo -> (" + what + ", " + extra + ")");
                break;
        }
        return bRet;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "player is prepared");
        _state = State.PREPARED;
        Log.d(TAG, "Duration: " + _player.getDuration());
        Log.d(TAG, "Playhead: " + _player.getCurrentPosition());

        // Seeking is only valid once prepared, so a pending position waits until here.
        if (_seekToPosition > -1) {
            _player.seekTo(_seekToPosition);
        }
        _seekToPosition = -1;

        // Playback starts on its own only when the model is both loading and buffering; otherwise
        // it waits for a PLAY_STATUS event.
        if (_model.isLoading()) {
            _controller.onLoadingComplete();
            if (_model.isBuffering()) {
                play();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "player has finished seeking");
        // Clearing this lets onEvent act on PLAY_STATUS events again.
        _seeking = false;
        _controller.onSeekComplete();
    }

    /**
     * Releases the player whatever its state, unlike stop, which checks it first.
     */
    void destroy() {
        if (_player != null) {
            Log.d(TAG, "Releasing the player");
            _player.reset();
            _player.release();
            _player = null;
        }

        _state = State.END;
        // The next getInstance call builds a new Player with the arguments given then, and this
        // one no longer hears the model.
        _model.removeEventListener(PlayerEvent.ERROR, this);
        _model.removeEventListener(PlayerEvent.NEW_AUDIO, this);
        _model.removeEventListener(PlayerEvent.PLAY_STATUS, this);
        _model.removeEventListener(PlayerEvent.VOLUME, this);
        _instance = null;
    }

    /**
     * Returns a 0 to 1 fraction rather than a percentage, or -1 when unknown.
     */
    public float getBufferedPercent() {
        return _buffered;
    }

    /**
     * STOPPED here means the MediaPlayer has been released by stop(), so leaving it needs a
     * rebuild.
     */
    private enum State {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED,
        END,
        ERROR;
    }
}
