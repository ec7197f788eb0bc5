/*
 * The three ways an item can be played: pod, on demand or live.
 */
package se.sr.android.models;

public enum PlayableType {
	POD, ON_DEMAND, LIVE
}
