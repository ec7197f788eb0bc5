/*
 * Lets a caller attach music playback tracking to a player model and detach it.
 */
package se.sr.android.metric;

import se.sr.android.media.player.IPlayerModel;

public interface IMusicTracker {
	
	void start(IPlayerModel player);
	
	void stop();

}
