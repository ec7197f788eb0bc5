/*
 * Exposes whether an item plays as a pod, on demand or live.
 */
package se.sr.android.models;

public interface IPlayable {
	PlayableType getType();
}
