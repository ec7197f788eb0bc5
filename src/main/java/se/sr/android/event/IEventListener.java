package se.sr.android.event;

/**
 * This package's dispatcher calls onEvent synchronously inside dispatchEvent.
 */
public interface IEventListener {
	/**
	 * Event listener for an event. Reacts on dispatched events from the
	 * IEventDispatcher.
	 * 
	 * @param event
	 *            which the listener wants to hear about
	 */
	void onEvent(Event event);
}
