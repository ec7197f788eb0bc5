package se.sr.android.event;

/**
 * Events are the keys for registration. A listener hears only the event instances it was added
 * for.
 */
public interface IEventDispatcher {
	/**
	 * Adds an event listener for an event.
	 * 
	 * @param event
	 *            which the listener wants to hear about
	 * @param listener
	 *            to add as a listener for event.
	 * 
	 */
	void addEventListener(Event event, IEventListener listener);

	/**
	 * Removes an event listener for an event.
	 * 
	 * @param event
	 *            which the listener should no longer listen to
	 * @param listener
	 *            to remove from the event
	 */
	void removeEventListener(Event event, IEventListener listener);

	/**
	 * Dispatches an event and notifies the listeners of the event
	 * 
	 * @param event
	 *            to dispatch
	 */
	void dispatchEvent(Event event);

}
