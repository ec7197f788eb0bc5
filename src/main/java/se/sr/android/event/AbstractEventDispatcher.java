/*
 * A base dispatcher that keeps a set of listeners for each event key and calls each listener's
 * onEvent when that event is dispatched. Matching follows the keys' equals and hashCode. Because
 * the listeners sit in a HashSet, a listener added twice for one event is called once, and the
 * call order is unspecified.
 */
package se.sr.android.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

abstract class AbstractEventDispatcher implements IFullEventDispatcher {

	protected HashMap<Event, HashSet<IEventListener>> _listeners = new HashMap<Event, HashSet<IEventListener>>();

	public AbstractEventDispatcher() {
		// Empty
	}

	@Override
	public void addEventListener(Event event, IEventListener listener) {
		// The set for an event is created lazily on its first listener.
		if (!_listeners.containsKey(event)) {
			_listeners.put(event, new HashSet<IEventListener>());
		}
		_listeners.get(event).add(listener);
	}

	@Override
	public void removeEventListener(Event event, IEventListener listener) {
		if (_listeners.containsKey(event)) {
			HashSet<IEventListener> eventListeners = _listeners.get(event);
			if (eventListeners.contains(listener)) {
				eventListeners.remove(listener);
			}

		}
	}

	@Override
	public void removeListenersForEvent(Event event) {
		if (_listeners.containsKey(event)) {
			// remove returns the detached set, which is then emptied as well.
			_listeners.remove(event).clear();
		}
	}

	@Override
	public void removeAllListeners() {
		// Iterate over a copy, since removeListenersForEvent modifies the map
		Set<Event> events = new HashSet<Event>(_listeners.keySet());
		for (Event event : events) {
			removeListenersForEvent(event);
		}
		_listeners.clear();
	}

	@Override
	public void dispatchEvent(Event event) {
		// Events with no registered listeners are ignored.
		if (_listeners.containsKey(event)) {
			// A copy is iterated, so a listener may add or remove listeners inside onEvent.
			HashSet<IEventListener> eventListeners = new HashSet<IEventListener>(_listeners.get(event));
			for (IEventListener listener : eventListeners) {
				listener.onEvent(event);
			}
		}
	}
}
