/*
 * Anything that can report which PlayableType it plays as.
 */
package se.sr.sport.models;

import se.sr.android.models.PlayableType;

public interface IPlayable {

    public PlayableType getType();
}
