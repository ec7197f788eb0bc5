/*
 * A concrete form of the abstract map-based dispatcher that adds no behaviour.
 */
package se.sr.android.event;

public class EventDispatcher extends AbstractEventDispatcher {
}
