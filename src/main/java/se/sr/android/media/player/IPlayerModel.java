/*
 * The read side of the player: an event dispatcher that exposes the current broadcast or live
 * info, position, buffering and state flags. RemoteUpdater subscribes to it and reads these flags
 * to choose notification icons.
 */
package se.sr.android.media.player;

import android.graphics.Bitmap;

import com.fentarel.function.IResultListener;

import se.sr.android.event.IEventDispatcher;
import se.sr.android.models.IBroadcast;
import se.sr.android.models.LiveItem;

public interface IPlayerModel extends IEventDispatcher {
	IBroadcast getCurrent();

	LiveItem getCurrentLiveInfo();

	int getPosition();

	int getDuration();

	float getSeek();

	boolean isPlaying();

	boolean isPaused();

	boolean isStopped();

	boolean isLoading();

	boolean isMuted();

	void getCurrentImageUrl(IResultListener<String> listener);

	/**
	 * The bitmap comes back through the listener, not as a return value.
	 */
	void getCurrentImage(IResultListener<Bitmap> listener);

	boolean canSeek();

	float getBufferPercent();

	boolean isBuffering();

	boolean isSeeking();

	boolean isLive();

	String getUri();

}
