/*
 * Base activity that enables action-bar up navigation, owns a loading dialog, and runs a micro
 * player bar driven by the application's player model. On each resume it fetches the player model,
 * finds the micro_player and content_wrapper views, subscribes to five player events and refreshes
 * the bar; on pause it drops the loading dialog and unsubscribes again. Player events then route
 * to showMicroPlayer, hideMicroPlayer or updateState, which toggle the play, pause, stop and
 * working symbols. While the bar is shown, the content gets a bottom margin equal to the bar's
 * height, and this margin is reset to zero when the bar is hidden.
 */
package se.sr.sport.view.actionbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fentarel.function.IResultListener;

import se.sr.android.event.Event;
import se.sr.android.event.IEventListener;
import se.sr.android.media.player.IPlayerController;
import se.sr.android.media.player.IPlayerModel;
import se.sr.android.media.player.PlayerEvent;
import se.sr.android.models.IBroadcast;
import se.sr.android.models.LiveItem;
import se.sr.android.models.PlayableType;
import se.sr.android.utilities.Strings;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.view.PlayerActivity;

public abstract class SRFragmentActivity extends SherlockFragmentActivity implements IEventListener {

    /**
     * Class.toString yields "class " followed by the full class name, which becomes the log tag.
     */
    private static final String LOG_TAG = SRFragmentActivity.class.toString();
    /**
     * Created in onCreate and set to null in onPause; nothing recreates it on resume, so after a
     * pause the show and hide methods do nothing until a new onCreate.
     */
    protected ILoadingDialog _loading;
    /**
     * Fetched anew on every onResume; it is null when the application has no player model.
     */
    private IPlayerModel _service;
    /**
     * Both views are looked up only when a player model exists; the show and hide methods for the
     * bar return early while either one is null.
     */
    private LinearLayout _microPlayer;
    private LinearLayout _contentWrapper;

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String message) {
        if (_loading != null) {
            // No dialog is shown for an activity that is already finishing.
            if (!isFinishing()) {
                _loading.show(message);
            }
        }
    }

    public void hideLoadingDialog() {
        if (_loading != null)
            _loading.hide();
    }

    /**
     * The loading dialog calls this on a back press; by default it behaves exactly like back.
     */
    public void closeActivity() {
        // subclasses might want to take care of other actions before 
        // before the ordinary back action.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog is created before super.onCreate, so callbacks made during it already
        // find one.
        SRApplication.getInstance().onActivityCreated();
        _loading = new LoadingDialog(this);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null; in that case up navigation is not enabled and the
        // problem is only logged.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        } else {
            Log.e(LOG_TAG, "ActionBar was null! Check this!");
        }
    }

    /**
     * Starts the system search with app data marking the request as a search and supplying a fixed
     * title prefix for results; returning true consumes the request.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle b = new Bundle();
        b.putString("type", "search");
        b.putString("title", "Sökresultat för ");

        // No initial query, no preselected text, and no global search.
        startSearch(null, false, b, false);
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        // Up in the action bar does the same as back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed while paused, and the reference is dropped.
        hideLoadingDialog();
        _loading = null;
        // onResume adds these again.
        if (_service != null) {
            // Removes exactly the five listeners that onResume adds, so a paused activity receives
            // no player events.
            _service.removeEventListener(PlayerEvent.NEW_AUDIO, this);
            _service.removeEventListener(PlayerEvent.PLAY_STATUS, this);
            _service.removeEventListener(PlayerEvent.BUFFER_PROGRESS, this);
            _service.removeEventListener(PlayerEvent.DATA, this);
            _service.removeEventListener(PlayerEvent.ERROR, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        _service = SRApplication.getInstance().playerModel();
        // Without a player model, the view lookups and subscriptions are skipped, and the bar is
        // left as the layout defines it.
        if (_service != null) {
            // Only set this when service exist. It is not needed in other scenario.
            _microPlayer = (LinearLayout) findViewById(R.id.micro_player);
            _contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
            _service.addEventListener(PlayerEvent.NEW_AUDIO, this);
            _service.addEventListener(PlayerEvent.PLAY_STATUS, this);
            _service.addEventListener(PlayerEvent.BUFFER_PROGRESS, this);
            _service.addEventListener(PlayerEvent.DATA, this);
            _service.addEventListener(PlayerEvent.ERROR, this);
            // Brings the bar up to date immediately, instead of waiting for the next player event.
            showMicroPlayer();
        }
    }

    /**
     * If playerServiceRunning, this shows the bar, reserves its height at the bottom of the
     * content, wires clicks and refreshes the state; otherwise it removes the click listeners and
     * hides the bar. For example, a micro_player_height of 56 px gives content_wrapper a bottom
     * margin of 56 so the bar does not cover it.
     */
    protected void showMicroPlayer() {
        if (_microPlayer == null || _contentWrapper == null) {
            return;
        }
        if (playerServiceRunning()) {
            int height = getResources().getDimensionPixelSize(R.dimen.micro_player_height);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _contentWrapper.getLayoutParams();
            // Only the bottom margin changes; the left, top and right margins are kept.
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, height);
            _microPlayer.setVisibility(View.VISIBLE);
            // Setting the params again makes the margin change take effect.
            _contentWrapper.setLayoutParams(lp);

            setFunctionality();
            updateState();
        } else {
            // Player not running: reset the micro player to its initial state.
            clearFunctionality();
            hideMicroPlayer();
        }
    }

    /**
     * Detaches every click listener that setFunctionality installs, so a hidden bar no longer
     * reacts.
     */
    private void clearFunctionality() {
        if (_microPlayer == null)
            return;

        _microPlayer.setOnClickListener(null);

        _microPlayer.findViewById(R.id.micro_symbol_play).setOnClickListener(null);
        _microPlayer.findViewById(R.id.micro_symbol_pause).setOnClickListener(null);
        _microPlayer.findViewById(R.id.micro_symbol_stop).setOnClickListener(null);
    }

    /**
     * Tapping the bar opens PlayerActivity, and the three symbol views share one listener. This
     * runs on every showMicroPlayer while the player is running, replacing the earlier listeners.
     */
    private void setFunctionality() {
        _microPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SRFragmentActivity.this, PlayerActivity.class);
                startActivity(intent);
            }
        });

        View.OnClickListener microControlButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is matched to a symbol by identity. _service is cast to
                // IPlayerController, so the player model must also implement that interface for
                // the buttons to work.
                if (_service != null) {
                    if (v == _microPlayer.findViewById(R.id.micro_symbol_play)) {
                        ((IPlayerController) _service).play();
                    } else if (v == _microPlayer.findViewById(R.id.micro_symbol_stop)) {
                        ((IPlayerController) _service).stop();
                    } else if (v == _microPlayer.findViewById(R.id.micro_symbol_pause)) {
                        ((IPlayerController) _service).pause();
                    }
                }
            }
        };

        _microPlayer.findViewById(R.id.micro_symbol_play).setOnClickListener(microControlButtonClicked);
        _microPlayer.findViewById(R.id.micro_symbol_pause).setOnClickListener(microControlButtonClicked);
        _microPlayer.findViewById(R.id.micro_symbol_stop).setOnClickListener(microControlButtonClicked);
    }

    /**
     * Refreshes the text and image, then chooses which symbols to show. For live streams, pause is
     * never shown: buffering or loading shows only working, stopped shows play, and playing or
     * paused shows stop. For other audio, stop is never shown: buffering or loading shows working,
     * stopped or paused shows play, and playing shows pause. This needs non-null _microPlayer and
     * _service.
     */
    private void updateState() {
        setPlayerText();
        setPlayerImage();
        // Working starts hidden and becomes visible only in the buffering or loading branches.
        _microPlayer.findViewById(R.id.micro_symbol_working).setVisibility(View.GONE);
        if (_service.isLive()) {
            /*
             * When playing a live stream: Do not show pause, only stop and start,
             * except when buffering, then show buffering symbol.
             */
            _microPlayer.findViewById(R.id.micro_symbol_pause).setVisibility(View.GONE);

            // Buffering and loading are tested first, so a stream that reports both playing and
            // buffering shows the working symbol. If none of the branches match, play and stop
            // keep the visibility set by the previous call.
            if (_service.isBuffering() || _service.isLoading()) {
                _microPlayer.findViewById(R.id.micro_symbol_stop).setVisibility(View.GONE);
                _microPlayer.findViewById(R.id.micro_symbol_play).setVisibility(View.GONE);
                _microPlayer.findViewById(R.id.micro_symbol_working).setVisibility(View.VISIBLE);
            } else if (_service.isStopped()) {
                _microPlayer.findViewById(R.id.micro_symbol_play).setVisibility(View.VISIBLE);
                _microPlayer.findViewById(R.id.micro_symbol_stop).setVisibility(View.GONE);
            } else if (_service.isPlaying() || _service.isPaused()) {
                _microPlayer.findViewById(R.id.micro_symbol_stop).setVisibility(View.VISIBLE);
                _microPlayer.findViewById(R.id.micro_symbol_play).setVisibility(View.GONE);
            }
        } else {
            // Not live: show play or pause, or the working symbol while buffering
            _microPlayer.findViewById(R.id.micro_symbol_stop).setVisibility(View.GONE);

            if (_service.isBuffering() || _service.isLoading()) {
                _microPlayer.findViewById(R.id.micro_symbol_working).setVisibility(View.VISIBLE);
                _microPlayer.findViewById(R.id.micro_symbol_stop).setVisibility(View.GONE);

                _microPlayer.findViewById(R.id.micro_symbol_play).setVisibility(View.GONE);
                _microPlayer.findViewById(R.id.micro_symbol_pause).setVisibility(View.GONE);
            } else if (_service.isStopped() || _service.isPaused()) {
                _microPlayer.findViewById(R.id.micro_symbol_play).setVisibility(View.VISIBLE);
                _microPlayer.findViewById(R.id.micro_symbol_pause).setVisibility(View.GONE);
            } else if (_service.isPlaying()) {
                _microPlayer.findViewById(R.id.micro_symbol_pause).setVisibility(View.VISIBLE);
                _microPlayer.findViewById(R.id.micro_symbol_play).setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the model exists, reports one of the five listed states, and has a current
     * broadcast. A model with no current broadcast therefore hides the bar.
     */
    private boolean playerServiceRunning() {
        return _service != null && (_service.isLoading() || _service.isBuffering() || _service.isPlaying() ||
                _service.isPaused() || _service.isStopped()) && _service.getCurrent() != null;
    }

    /**
     * ERROR only hides the bar and leaves the click listeners in place. NEW_AUDIO and PLAY_STATUS
     * re-run the full show-or-hide decision. DATA only refreshes text, image and symbols.
     * BUFFER_PROGRESS is subscribed to but matches no branch here.
     */
    @Override
    public void onEvent(Event event) {
        if (event == PlayerEvent.ERROR) {
            hideMicroPlayer();
        } else if (event == PlayerEvent.NEW_AUDIO) {
            showMicroPlayer();
        } else if (event == PlayerEvent.PLAY_STATUS) {
            showMicroPlayer();
        } else if (event == PlayerEvent.DATA && _microPlayer != null) {
            // This is reached only once micro_player has been found, which onResume does only with
            // a non-null _service.
            updateState();
        }
    }

    /**
     * Resets the content's bottom margin to 0 and hides the bar; any click listeners stay
     * attached.
     */
    protected void hideMicroPlayer() {
        if (_microPlayer == null || _contentWrapper == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _contentWrapper.getLayoutParams();

        int height = 0;
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, height);
        _contentWrapper.setLayoutParams(lp);

        _microPlayer.setVisibility(View.GONE);
    }

    private void setPlayerImage() {
    	Log.d("TRACE", "setPlayerImage");
        final ImageView image = (ImageView) _microPlayer.findViewById(R.id.micro_image);
        // The app logo is shown at once, so the view never keeps a previous broadcast's picture
        // while the new image is loading.
        image.setImageResource(R.drawable.logo);
        // When the model delivers a bitmap, it replaces the logo; a null result keeps the logo.
        _service.getCurrentImage(new IResultListener<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                if (result == null) {
                    return;
                }
                if (image != null) {
                    image.setImageBitmap(result);
                }
            }
        });
    }

    /**
     * For live audio, the header shows the broadcast name and the lower line shows the song or
     * program title. For other audio the two are swapped: the header shows the program name and
     * the lower line shows the broadcast name.
     */
    private void setPlayerText() {
        String headerText = getHeader();
        String text = getText();

        TextView header = (TextView) _microPlayer.findViewById(R.id.micro_player_header);
        TextView descr = (TextView) _microPlayer.findViewById(R.id.micro_player_text);
        
        header.setTypeface(FontFactory.getRobotoBoldFont(this));
        descr.setTypeface(FontFactory.getRobotoRegularFont(this));

        if (!_service.isLive()) {
            // swap texts - only for the micro view
            String tmp = headerText;
            headerText = text;
            text = tmp;
        }

        // A text that Strings.hasValue rejects hides its view, rather than showing it empty.
        if (Strings.hasValue(headerText)) {
            header.setText(headerText);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        if (Strings.hasValue(text)) {
            descr.setText(text);
            descr.setVisibility(View.VISIBLE);
        } else {
            descr.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the current broadcast's name, or an empty string when there is none; it needs a
     * non-null _service.
     */
    public String getHeader() {
        String header = "";
        IBroadcast current = _service.getCurrent();

        if (current != null) {
            header = current.getName();
        }
        return header;
    }

    /**
     * For non-live audio this returns the program name. For live audio it returns the current song
     * if that has a value, else the program title, else an empty string. It also returns an empty
     * string when there is no current broadcast or no live info.
     */
    public String getText() {
        String text = "";
        IBroadcast current = _service.getCurrent();

        if (current != null) {
            if (current.getType() != PlayableType.LIVE) {
                text = current.getProgramName();
            } else {
                LiveItem liveItem = _service.getCurrentLiveInfo();

                if (liveItem != null) {
                    if (Strings.hasValue(liveItem.getCurrentSong())) {
                        text = liveItem.getCurrentSong();
                    } else if (Strings.hasValue(liveItem.getProgramTitle())) {
                        text = liveItem.getProgramTitle();
                    }
                }
            }
        }
        return text;
    }

    @Override
    public void onLowMemory() {
    	Log.e(LOG_TAG, "Low memory warning issued. Releasing data and header cache from memory.");
        super.onLowMemory();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			// The action bar's home icon is routed to onNavigateUp, which means back.
			case android.R.id.home:
				return onNavigateUp();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
