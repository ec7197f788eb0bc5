/*
 * Playback commands and the callbacks the player reports through; RemoteUpdater.update maps
 * notification buttons onto pause, play and stop.
 */
package se.sr.android.media.player;

import se.sr.android.models.IBroadcast;
import se.sr.android.models.LiveItem;

public interface IPlayerController {
	void play(String url);
	void pause();
	void stop();
	void seek(float position);
	void play();
	void stopForNext();
	void mute();
	void unMute();
	void setCurrent(IBroadcast value);
	void setCurrentLiveInfo(LiveItem value);
	void onSeekComplete();
	void onLoadingComplete();
	void onError();
	void onBufferProgress(float percent);
	void onProgress();
	void updateData();
	void onBufferDone();
	void buffer();
}
