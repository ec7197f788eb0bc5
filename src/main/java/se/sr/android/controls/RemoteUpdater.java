/*
 * Keeps a foreground-service notification's custom RemoteViews in step with a player model. The
 * constructor subscribes to five player events and wires the stop, play and pause icons to service
 * PendingIntents. Then onEvent swaps which state icon is visible, refreshes the header text and
 * artwork, and reposts the notification under one fixed ID through startForeground. update turns
 * an action ID back into a controller call, and clear drops the subscriptions again.
 */
package se.sr.android.controls;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.fentarel.function.IResultListener;

import se.sr.android.R;
import se.sr.android.event.Event;
import se.sr.android.event.IEventListener;
import se.sr.android.media.player.IPlayerController;
import se.sr.android.media.player.IPlayerModel;
import se.sr.android.media.player.PlayerEvent;
import se.sr.android.media.player.PlayerModel;

public class RemoteUpdater implements IEventListener {

    private static final String TAG = RemoteUpdater.class.getName();

    private static final int NOTIFICATION_ID = 1;
    private static final int REMOTE_PAUSE = 201;
    private static final int REMOTE_PLAY = 202;
    private static final int REMOTE_STOP = 203;
    private static final int REQUEST_CODE = 1000;

    private final IPlayerModel _model;
    private final RemoteViews _remote;
    private final Service _service;
    /**
     * The four state icons; showIcon hides the others and leaves only the one it is given visible.
     */
    private final int[] _icons;
    private final PendingIntent _contentIntent;

    private int _id = -1;

    public RemoteUpdater(Service service, RemoteViews remote, IPlayerModel model, PendingIntent contentIntent) {
	_service = service;
	_remote = remote;
	_model = model;
	_contentIntent = contentIntent;
	_model.addEventListener(PlayerEvent.NEW_AUDIO, this);
	_model.addEventListener(PlayerEvent.BUFFER_PROGRESS, this);
	_model.addEventListener(PlayerEvent.PLAY_STATUS, this);
	_model.addEventListener(PlayerEvent.ERROR, this);
	_model.addEventListener(PlayerEvent.DATA, this);
	_icons = new int[] { R.id.remote_symbol_pause, R.id.remote_symbol_play, R.id.remote_symbol_stop,
		R.id.remote_symbol_working };
	// create must run after the fields above are set, since it reads _icons, _remote and _model.
	create();
    }

    private void create() {
	Intent stopService = new Intent(_service, PlayerModel.class);
	stopService.putExtra(PlayerModel.REMOTE_ACTION, REMOTE_STOP);
	// Each action has its own request code because Android treats intents that differ only in
	// extras as the same PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would overwrite
	// all three buttons with the last action.
	PendingIntent stopIntent = PendingIntent.getService(_service, REMOTE_STOP, stopService,
		PendingIntent.FLAG_UPDATE_CURRENT);
	_remote.setOnClickPendingIntent(R.id.remote_symbol_stop, stopIntent);
	Intent servicePlay = new Intent(_service, PlayerModel.class);
	servicePlay.putExtra(PlayerModel.REMOTE_ACTION, REMOTE_PLAY);
	PendingIntent playIntent = PendingIntent.getService(_service, REMOTE_PLAY, servicePlay,
		PendingIntent.FLAG_UPDATE_CURRENT);
	_remote.setOnClickPendingIntent(R.id.remote_symbol_play, playIntent);
	Intent pauseService = new Intent(_service, PlayerModel.class);
	pauseService.putExtra(PlayerModel.REMOTE_ACTION, REMOTE_PAUSE);
	PendingIntent pauseIntent = PendingIntent.getService(_service, REMOTE_PAUSE, pauseService,
		PendingIntent.FLAG_UPDATE_CURRENT);
	_remote.setOnClickPendingIntent(R.id.remote_symbol_pause, pauseIntent);
	// Starting on the pause icon also posts the foreground notification, through the
	// updateNotification call inside showIcon.
	showIcon(R.id.remote_symbol_pause);
	updateInformation();

    }

    private void updateInformation() {
	if (_model != null) {
	    // Live playback with live info shows channel and program title; otherwise a current item
	    // shows program and item name; with neither, the text is left as it was.
	    if (_model.isLive() && _model.getCurrentLiveInfo() != null) {
		_remote.setTextViewText(R.id.remote_player_header, _model.getCurrentLiveInfo().getChannelName());
		_remote.setTextViewText(R.id.remote_player_text, _model.getCurrentLiveInfo().getProgramTitle());
	    } else if (_model.getCurrent() != null) {
		_remote.setTextViewText(R.id.remote_player_header, _model.getCurrent().getProgramName());
		_remote.setTextViewText(R.id.remote_player_text, _model.getCurrent().getName());
	    }
	}
    }

    private void showIcon(int layoutID) {
	for (int i = 0; i < _icons.length; i++) {
	    // Example: showIcon(remote_symbol_stop) hides pause, play and working, then shows stop.
	    if (_icons[i] != layoutID) {
		_remote.setViewVisibility(_icons[i], View.GONE);
	    }
	}
	_remote.setViewVisibility(layoutID, View.VISIBLE);
	try {
	    updateNotification();
	} catch (Exception e) {

	}
    }

    @Override
    public void onEvent(Event event) {
	if (event == PlayerEvent.NEW_AUDIO) {
	    showIcon(R.id.remote_symbol_working);
	    updateInformation();
	}

	if (event == PlayerEvent.PLAY_STATUS) {
	    // Transitional states take precedence over play state; stopped playback matches no branch
	    // and leaves the icon unchanged.
	    if (_model.isLoading() || _model.isBuffering() || _model.isSeeking()) {
		showIcon(R.id.remote_symbol_working);
	    } else {
		if (_model.isPlaying()) {
		    // Playing live offers stop, playing on demand offers pause, and paused offers play.
		    if (_model.isLive()) {
			showIcon(R.id.remote_symbol_stop);
		    } else {
			showIcon(R.id.remote_symbol_pause);
		    }
		} else if (_model.isPaused()) {
		    showIcon(R.id.remote_symbol_play);
		}
	    }

	} else if (event == PlayerEvent.BUFFER_PROGRESS) {
	    if (_model.isBuffering()) {
		showIcon(R.id.remote_symbol_working);
	    }
	} else if (event == PlayerEvent.DATA) {
	    updateInformation();
	    // The notification is reposted now with the text, and again when the image arrives.
	    updateNotification();
	    _model.getCurrentImage(new IResultListener<Bitmap>() {

		@Override
		public void onResult(Bitmap object) {
		    // The bitmap is applied only if a current broadcast still exists when the result
		    // arrives.
		    if (_remote != null && _model != null && _model.getCurrent() != null) {
			_remote.setImageViewBitmap(R.id.remote_image, object);
			updateNotification();
		    }

		}
	    });
	} else if (event == PlayerEvent.ERROR) {

	}

    }

    /**
     * Unregisters the five subscriptions made by the constructor; after this, model events no
     * longer touch the notification.
     */
    public void clear() {
	_model.removeEventListener(PlayerEvent.NEW_AUDIO, this);
	_model.removeEventListener(PlayerEvent.BUFFER_PROGRESS, this);
	_model.removeEventListener(PlayerEvent.PLAY_STATUS, this);
	_model.removeEventListener(PlayerEvent.ERROR, this);
	_model.removeEventListener(PlayerEvent.DATA, this);

    }

    /**
     * Action IDs are the REMOTE_ACTION values that create puts into the button intents. Stop
     * returns false, and any other ID, known or not, returns true.
     */
    public boolean update(IPlayerController controller, int actionID) {
	switch (actionID) {
	case REMOTE_PAUSE:
	    controller.pause();
	    break;
	case REMOTE_PLAY:
	    controller.play();
	    break;
	case REMOTE_STOP:
	    controller.stop();
	    return false;
	}
	return true;
    }

    public void showNotification() {
  	NotificationCompat.Builder builder = new NotificationCompat.Builder(_service)
  		.setContentTitle("Nu spelas")
  		.setSmallIcon(R.drawable.logo);
  	Notification note = builder.setContentIntent(_contentIntent).build();
  		note.contentView = _remote;
  	// Reusing NOTIFICATION_ID makes each startForeground call replace the same notification
  	// instead of adding another.
  	_service.startForeground(NOTIFICATION_ID, note);
     }
    
    private void updateNotification(){
	NotificationCompat.Builder builder = new NotificationCompat.Builder(_service)
		.setContentTitle("Nu spelas")
		.setSmallIcon(R.drawable.logo);
	Notification note = builder.setContentIntent(_contentIntent).build();
		// Assigning the RemoteViews directly puts the custom player layout in place of the
		// builder's standard content.
		note.contentView = _remote;
	_service.startForeground(NOTIFICATION_ID, note);
 	
    }

}
