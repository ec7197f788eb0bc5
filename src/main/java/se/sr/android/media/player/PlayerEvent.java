/*
 * Defines fixed, named event constants that the model and Player use as listener keys; the private
 * constructor prevents other instances, so Player.onEvent can compare events with ==.
 */
package se.sr.android.media.player;

import se.sr.android.event.Event;

public class PlayerEvent extends Event {

    public static final PlayerEvent PLAY_STATUS = new PlayerEvent("play_status");
    public static final PlayerEvent PLAYHEAD_PROGRESS = new PlayerEvent("play_head_progress");
    public static final PlayerEvent BUFFER_PROGRESS = new PlayerEvent("buffer_progress");
    public static final PlayerEvent ERROR = new PlayerEvent("error");
    public static final PlayerEvent NEW_AUDIO = new PlayerEvent("new_audio");
    public static final PlayerEvent VOLUME = new PlayerEvent("volume");
    public static final PlayerEvent DATA = new PlayerEvent("data");

    private final String _type;

    private PlayerEvent(String type) {
        _type = type;
    }

    @Override
    public String toString() {
        return _type;
    }

}
