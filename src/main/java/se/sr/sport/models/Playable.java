/*
 * Maps the API's playable type names to PlayableType. Both broadcast names give ON_DEMAND, unknown
 * names give null, and a null value throws.
 */
package se.sr.sport.models;

import se.sr.android.models.PlayableType;

public abstract class Playable {

    public static PlayableType getTypeFromString(final String value) {
        return (value.equals("Broadcast")) ?
            PlayableType.ON_DEMAND :
            (value.equals("LiveStream")) ?
                PlayableType.LIVE :
                (value.equals("LatestBroadcast")) ?
                    PlayableType.ON_DEMAND :
                    value.equals("Pod") ?
                        PlayableType.POD : null;
    }
}
