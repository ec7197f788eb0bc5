package se.sr.android.event;

/**
 * Adds bulk removal on top of IEventDispatcher.
 */
public interface IFullEventDispatcher extends IEventDispatcher{
	
	/**
	 * Removes all listeners for all events
	 */
	void removeAllListeners();

	/**
	 * Removes all listeners for a specific event
	 * @param event for which to remove all listeners
	 */
	void removeListenersForEvent(Event event);

}
