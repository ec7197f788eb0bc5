/*
 * Marker base type for events, whose instances dispatchers use as map keys.
 */
package se.sr.android.event;

public abstract class Event {
}
