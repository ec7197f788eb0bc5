package se.sr.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import se.sr.android.event.Event;
import se.sr.android.event.EventDispatcher;
import se.sr.android.event.IEventDispatcher;
import se.sr.android.event.IEventListener;
import se.sr.android.media.player.IPlayerModel;

/**
 * Base of the player service: it dispatches the player's events and hands itself out to the
 * activities that bind to it.
 */
public abstract class SRPlayerService extends Service implements IEventDispatcher {

	private final EventDispatcher _dispatcher = new EventDispatcher();
	private final IBinder _binder = new SRPlayerBinder();

	/**
	 * The binder that bound activities and the application get the service from.
	 */
	public class SRPlayerBinder extends Binder {
		public IPlayerModel getService() {
			return (IPlayerModel) SRPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	@Override
	public void addEventListener(Event event, IEventListener listener) {
		_dispatcher.addEventListener(event, listener);
	}

	@Override
	public void removeEventListener(Event event, IEventListener listener) {
		_dispatcher.removeEventListener(event, listener);
	}

	@Override
	public void dispatchEvent(Event event) {
		_dispatcher.dispatchEvent(event);
	}
}
