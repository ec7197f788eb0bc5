/*
 * Drives the full-screen audio player. It binds to the player service or reuses the application's
 * running player model. It picks what to play from the hosting activity's intent extras or from
 * what the player already holds. It mirrors player state in the buttons, seek bar, header, image
 * and an expandable info panel. On resume the connection's hardBind registers this fragment for
 * player events and wires the buttons, and on the first bind it calls doStart, which resolves an
 * episode, program or live item, may fetch program, episode or live data through result listeners,
 * and ends in playAsset handing a broadcast and URI to the controller. Player events come back
 * through onEvent, which switches between loading, ready and error states, while onPause cancels
 * fetches, removes listeners and unbinds so the next resume rebuilds the wiring.
 */
package se.sr.sport.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;
import com.webimageloader.ext.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import se.sr.android.SRPlayerService;
import se.sr.android.SRSettings;
import se.sr.android.event.Event;
import se.sr.android.event.IEventListener;
import se.sr.android.media.player.AudioAssetFactory;
import se.sr.android.media.player.IAudioAsset;
import se.sr.android.media.player.IPlayerController;
import se.sr.android.media.player.IPlayerModel;
import se.sr.android.media.player.PlayerEvent;
import se.sr.android.media.player.PlayerModel;
import se.sr.android.models.Broadcast;
import se.sr.android.models.IBroadcast;
import se.sr.android.models.LiveItem;
import se.sr.android.models.PlayableType;
import se.sr.android.utilities.TimeUtilities;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.core.module.ProgramModule;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.net.cache.ContextSingleton;
import se.sr.sport.services.INetworkObserver;
import se.sr.sport.services.NetworkHandler;
import se.sr.sport.utilities.ChannelUtilities;
import se.sr.sport.utilities.DateUtil;
import se.sr.sport.utilities.FragmentUtilities;
import se.sr.sport.utilities.Strings;
import se.sr.sport.utilities.ThreadUtilities;
import se.sr.sport.utilities.UriUtilities;

/**
 * Fragment for the media player.
 */
public class PlayerFragment extends SRFragment implements INetworkObserver, IEventListener {

	private final static String TAG = PlayerFragment.class.getName();
	/**
	 * Step used by the next and previous buttons; it is added to or subtracted from the player
	 * position, which is then clamped to the range 0 to duration.
	 */
	private final static int SKIP_MILLISECONDS = 15000;
	/**
	 * Seek bar resolution: progress runs from 0 to 1000, so progress 250 maps to a seek fraction
	 * of 0.25.
	 */
	private final static int SEEKBAR_MAX = 1000;

	/**
	 * Root of the inflated layout; header, title, time and image views are looked up from it on
	 * every refresh, so onCreateView must set it before any refresh runs.
	 */
	private View _view;
	/**
	 * Same service object as _player, used as the controller for play, pause, stop and seek; both
	 * references are set and cleared together.
	 */
	private IPlayerController _playerController;
	/**
	 * Source of player state; it is null between onPause and the next bind or reuse, and the event
	 * and click handlers read it.
	 */
	private IPlayerModel _player;

	/** IModel for live broadcasts */
	private LiveItem _liveItem;	
	/** IModel for Episodes (on demand and pod) */
	private Episode _episode;	
	/** IModel for the program */
	private Program _program;

	/**
	 * Created once in onCreate and reused for every bind and unbind of this fragment.
	 */
	private SRPlayerConnection _connection;
	/**
	 * Created once and reused; its text is replaced before each show.
	 */
	private Toast _errorToast;
	/**
	 * Set by doStart; hardBind calls doStart only while this is false, and only onCreate resets
	 * it.
	 */
	private boolean _started = false;
	/**
	 * Pending episode fetch whose result goes to onEpisodes; onPause cancels and clears it.
	 */
	private APITask _episodeTask;
	/**
	 * Kept current by connectionEstablished and connectionLost; it decides whether a player error
	 * or a missing program result is reported as an error.
	 */
	private boolean _hasNetwork;
	/**
	 * Pending live item fetch for _channelId; prepareToPlayLiveItem starts a new one only while
	 * this is null.
	 */
	private APITask _liveItemTask;
	private String _channelId;
	/**
	 * True while the source is live; it picks which stored quality setting the buffering text
	 * shows.
	 */
	private boolean _isPlayingLiveItem;
	/**
	 * True while the user drags the seek bar, so PLAYHEAD_PROGRESS does not move the thumb under
	 * the finger.
	 */
	private boolean _isSeekDragging;
	/**
	 * Broadcast the player reports as current in on-demand mode; used as fallback for title,
	 * image, program name and channel when no episode or program supplies them.
	 */
	private IBroadcast _broadcast;
	/**
	 * Image URL last applied to the main image; a refresh with the same non-empty URL skips the
	 * reload.
	 */
	private String _currentImageUrl;
	/** Task fetching the program info (related to Episode data above, but not included in it) */
	private APITask _onProgramInfoTask;
	/**
	 * Intent extras waiting for the first doStart; doStart clears it, so a later doStart gets null
	 * and reads its state from the running player instead.
	 */
	private Bundle _pendingExtras;

	private View _buttonsHolder;
	private ImageButton _playPauseButton;
	private ImageButton _stopButton;
	private ImageButton _previousButton;
	private ImageButton _nextButton;
	private SeekBar _seekBar;
	private TextView _seekReplacer;
	private TextView _elapsed;
	private TextView _totalTime;
	private View _bufferingHolder;
	private TextView _bufferingText;
	private ImageButton _moreInfoButton;
	private View _moreInfoHolder;
	private View _moreInfoOne;
	private View _moreInfoTwo;

	private View _gotoProgram;
	private View _gotoItem;
	/**
	 * Holds both more-info lines and the padded holder with the two link rows added in
	 * onCreateView.
	 */
	private LinearLayout _moreInfoInflateContainer;

	/**
	 * Whether arriving data may start audio; the play/pause click stores the playing state after
	 * the click, so pausing or stopping while a fetch is pending keeps playAsset from starting
	 * audio. onResume sets it back to true.
	 */
	private boolean _shouldPlayOnData = true;

	/**
	 * Labels for the three quality levels, indexed by the stored quality settings in
	 * setLoadingState.
	 */
	private String [] _soundAlternatives;

	/**
	 * Result of bindService; lets onPause unbind a bind that has not connected yet.
	 */
	private boolean _bindRequested;
	/**
	 * On-demand flag from the last doStart, kept so the program-info callback can rerun
	 * prepareToPlay with the same choice.
	 */
	private boolean _mustUseOnDemand;

	/**
	 * Gives the anonymous listeners and the connection a reference to this fragment, since this
	 * inside them refers to the anonymous object.
	 */
	private PlayerFragment getPlayerFragment(){
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for network changes until onDestroy removes the observer; the current state is
		// read once here and then kept by the callbacks.
		SRApplication.getInstance().getNetworkHandler().addObserver(this);
		_hasNetwork = NetworkHandler.getInstance().hasNetworkConnection();
		// The extras are read now but used in doStart, which runs only after the player is bound
		// or reused.
		_pendingExtras = getSherlockActivity().getIntent().getExtras();
		_started = false;
		_errorToast = Toast.makeText(SRApplication.getInstance(), getString(R.string.player_error_playing), Toast.LENGTH_LONG);

		_connection = new SRPlayerConnection() {

			// Set by the service callbacks and by the direct onServiceDisconnected call in
			// onPause.
			private boolean _connected = false;

			@Override
			public boolean isConnected() {
				return _connected;
			}

			/**
			 * Use hardBind from Fragment-resume
			 * To rebind from updated Activity (most fun in tablet) 
			 * updated to parameter-instance PlayerFragment
			 */
			@Override
			public void hardBind(PlayerFragment instance){
				// Register listeners
				Log.d(TAG, "3. bind all button click listeners");
				// hardBind runs on each resume, so the handlers and this fragment's player
				// listeners are cleared before the given instance is registered again.
				clearGUIListeners();
				// Subscribes to the six event types that onEvent handles.
				_player.addEventListener(PlayerEvent.NEW_AUDIO, instance);
				_player.addEventListener(PlayerEvent.BUFFER_PROGRESS, instance);
				_player.addEventListener(PlayerEvent.ERROR, instance);
				_player.addEventListener(PlayerEvent.PLAY_STATUS, instance);
				_player.addEventListener(PlayerEvent.PLAYHEAD_PROGRESS, instance);
				_player.addEventListener(PlayerEvent.DATA,	instance);

				// Register button handlers
				_playPauseButton.setOnClickListener(_playPauseClickListener);
				_stopButton.setOnClickListener(_stopClickListener);

				// Next/prev seek-points
				_nextButton.setOnClickListener(onStepClick);
				_previousButton.setOnClickListener(onStepClick);		

				// Set up initial states
				_seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
				_moreInfoButton.setOnClickListener(onMoreInfoClickListener);
				_seekBar.setMax(SEEKBAR_MAX);				
				// Only the first bind after onCreate starts playback from the pending extras;
				// later resumes keep the existing state.
				if (!_started) {
					doStart(_pendingExtras);
				}
			}

			@Override
			public void onServiceConnected(ComponentName className, IBinder binder) {
				Log.d(TAG, "Bound to player binder");				
				// The binder exposes the service, which serves as both the player model and the
				// controller.
				_player = ((SRPlayerService.SRPlayerBinder) binder).getService();  
				_playerController = (IPlayerController) _player;
				_connected = true;
				// On the bind path the player exists only once the service connects, so the wiring
				// happens here rather than in onResume.
				hardBind(getPlayerFragment()); // Point to updated instance of PlayerFragment
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// Also called directly from onPause after unbinding, with a null component name;
				// _player is already null then, so only the flag is cleared.
				_connected = false;
				Log.d(TAG, "Unbound from player service");
				if (_player != null) {
					clearGUIListeners();
					_player = null;
					_playerController = null;
				}
			}
		};
	}

	/**
	 * Is called when rebinding Activity and Fragment
	 * Updates variable _view to point to a (correct) view part of updated instance
	 */ 
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Built before inflation so setLoadingState can format the buffering text; a stored index
		// of 0, 1 or 2 selects the low, medium or high label.
		_soundAlternatives = new String[] {
				getString(R.string.settings_low),
				getString(R.string.settings_medium),
				getString(R.string.settings_high),
		};

		_view = inflater.inflate(R.layout.player_fragment, container, false);

		// Link GUI to resources
		_buttonsHolder = _view.findViewById(R.id.player_buttons_holder);

		_playPauseButton = (ImageButton)_view.findViewById(R.id.player_activity_start_button);
		_stopButton = (ImageButton)_view.findViewById(R.id.player_activity_stop_button);
		_previousButton = (ImageButton)_view.findViewById(R.id.player_activity_previous_button);
		_nextButton = (ImageButton)_view.findViewById(R.id.player_activity_next_button);

		_seekBar = (SeekBar)_view.findViewById(R.id.player_activity_seek_bar);
		// Set here as well as in hardBind, so the range is right before the player is bound.
		_seekBar.setMax(SEEKBAR_MAX);
		_seekReplacer = (TextView)_view.findViewById(R.id.player_activity_progress_replace_text_view);
		_seekReplacer.setVisibility(View.GONE);
		_elapsed = (TextView)_view.findViewById(R.id.player_activity_time_played_text_view);
		_totalTime = (TextView)_view.findViewById(R.id.player_activity_time_total_text_view);

		_bufferingHolder = _view.findViewById(R.id.player_buffer_holder);
		_bufferingText = (TextView)_view.findViewById(R.id.player_activity_loading_text_view);

		_moreInfoButton = (ImageButton)_view.findViewById(R.id.player_activity_info_image_button);
		_moreInfoHolder = _view.findViewById(R.id.player_activity_more_info_holder);
		_moreInfoInflateContainer = (LinearLayout)_view.findViewById(R.id.inflate_container);

		// Both more-info lines come from the same layout with the same view id, and findViewById
		// returns the first match, so the first line is renamed to id 1 before the second is
		// inflated.
		inflater.inflate(R.layout.player_more_info_line, _moreInfoInflateContainer, true);
		_moreInfoOne = _moreInfoInflateContainer.findViewById(R.id.more_info_line);
		_moreInfoOne.setId(1);
		_moreInfoOne.setVisibility(View.GONE);

		// After the rename, the only view still carrying more_info_line is the one just inflated.
		inflater.inflate(R.layout.player_more_info_line, _moreInfoInflateContainer, true);
		_moreInfoTwo = _moreInfoInflateContainer.findViewById(R.id.more_info_line);
		_moreInfoTwo.setId(2);
		_moreInfoTwo.setVisibility(View.GONE);

		// We create a new linearlayout object and create the margin in it, 
		// so that the clickable area will be correctly set. Considered a hack.
		final LinearLayout buttonsGetMarginHolder = new LinearLayout(getActivity());
		buttonsGetMarginHolder.setOrientation(LinearLayout.VERTICAL);

		int paddingInPx = this.getResources().getDimensionPixelSize(R.dimen.list_item_padding);
		buttonsGetMarginHolder.setPadding(paddingInPx, 0, paddingInPx, 0);


		// Link rows go into the padded holder and stay invisible, keeping their space, until
		// episode information makes them visible.
		_gotoProgram = getMoreInfoLink(inflater, buttonsGetMarginHolder, getString(R.string.player_more_about_program));
		_gotoProgram.findViewById(R.id.item_line).setBackgroundColor(getResources().getColor(R.color.white));
		_gotoProgram.setVisibility(View.INVISIBLE);
		_gotoProgram.setOnClickListener(onProgramClickListener);

		_gotoItem = getMoreInfoLink(inflater, buttonsGetMarginHolder, getString(R.string.player_more_about_episode));
		_gotoItem.findViewById(R.id.item_line).setBackgroundColor(getResources().getColor(R.color.white));
		_gotoItem.setVisibility(View.INVISIBLE);
		_gotoItem.setOnClickListener(onEpisodeClickListener);

		// Add all our views above to the container holding these.
		buttonsGetMarginHolder.addView(_gotoItem);
		buttonsGetMarginHolder.addView(_gotoProgram);
		_moreInfoInflateContainer.addView(buttonsGetMarginHolder);

		// this code defaults the GUI, so it won't flash
		setPlayPauseButton(false);
		// The header starts empty, with color 0, and the title starts empty until data arrives.
		setProgramHeader("");
		setProgramTitle("");
		_buttonsHolder.setVisibility(View.VISIBLE);
		// The seek bar and step buttons stay hidden until a refresh learns whether the player can
		// seek.
		_seekBar.setVisibility(View.GONE);
		_previousButton.setVisibility(View.GONE);
		_nextButton.setVisibility(View.GONE);
		_elapsed.setText("00:00");
		_totalTime.setText("");

		// fill out layout with data
		return _view;
	}

	/** Inflates a "more info" link row with the given text and no icon. */
	private View getMoreInfoLink(LayoutInflater inflater, ViewGroup parent, final String value){
		// attachToRoot is false, so the row comes back detached and the caller adds it to the
		// holder itself.
		View retValue = inflater.inflate(R.layout.startpage_listview_item_with_line, parent, false);
		TextView text = (TextView)retValue.findViewById(R.id.startpage_listview_item_text);
		text.setText(value);
		/* icon not needed */
		ImageView icon = (ImageView)retValue.findViewById(R.id.startpage_listview_item_icon);
		icon.setVisibility(View.GONE);
		return retValue;
	}

	@Override
	public void onDestroy() {
		// Pairs with the addObserver call in onCreate.
		SRApplication.getInstance().getNetworkHandler().removeObservers(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "#lifeCycle 2. onResume() - initialize player and call doStart");

		// A resume allows audio to start again, even if the user paused before the previous pause.
		_shouldPlayOnData = true;

		// onPause always nulls _player, so every resume after a pause takes this branch.
		if(_player == null){
			// The player screen needs to prepare everything for the player but only apply the changes if not already running.
			if(SRApplication.getInstance().playerModel() == null){
				// Starting everything from a clean state
				Intent intent = new Intent(getSherlockActivity(), PlayerModel.class);
				// Flags 0 means the bind does not create the service; onServiceConnected, and with
				// it hardBind and doStart, runs only once the service exists. The result is kept
				// so onPause can unbind even before a connection.
				_bindRequested = getSherlockActivity().bindService(intent, _connection, 0);				
			}else{				
				// Initializing from a running state
				_player = SRApplication.getInstance().playerModel();
				_playerController = SRApplication.getInstance().playerController();
				// Pending extras mean doStart will load new audio, so the loading state is shown
				// right away.
				if (_pendingExtras != null) {
					// UI-play directly if it is pending
					setLoadingState();						
				}

				_connection.hardBind(getPlayerFragment());
			}
		}else{
			doStart(_pendingExtras);
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "##LifeCycle onPause");

		// Before using any object to bind/access player, must cancel subscriptions. These will rebound to new in resume.
		// Cancel subscriptions 				
		if (_episodeTask != null) {
			// Cleared after cancelling, so doStart and prepareToPlayLiveItem, which check for
			// null, can start fresh fetches after resume.
			_episodeTask.cancel(true);
			_episodeTask = null;
		}

		if (_liveItemTask != null) {
			_liveItemTask.cancel(true);
			_liveItemTask = null;
		}

		if (_onProgramInfoTask != null) {
			_onProgramInfoTask.cancel(true);
			_onProgramInfoTask = null;
		}

		// Desubscribe Listeners
		clearGUIListeners();

		// Null to force reinit on resume for safety
		if (_player != null) {
			_player = null;
		}

		// Unbind with old activity
		if (_connection.isConnected() || _bindRequested) {				
			// Unbinds once for each bind, whether it has connected yet or not.
			getSherlockActivity().unbindService(_connection);
			_bindRequested = false;
			// Android does not call onServiceDisconnected on a normal unbind, so it is called here
			// to clear the connected flag and the player references.
			_connection.onServiceDisconnected(null);
		}
		super.onPause();
	}

	/**
	 * Extracts info of what meta-data is passed and starts play
	 * 
	 * @param extras the meta-data to play
	 */
	private void doStart(Bundle extras) {
		
		Log.d(TAG, "#lifeCycle 4. doStart - extract the sound to play and start play it");		

		// Clearing the pending extras keeps hardBind and onResume from replaying the same request.
		_pendingExtras = null;
		_started = true;

		// From intent
		boolean mustUseOnDemand = false;
		// getBoolean returns false for a missing key, so on-demand is forced only when the extras
		// ask for it.
		if (extras != null) {
			mustUseOnDemand = extras.getBoolean("mustUseOnDemand");
		}
		_mustUseOnDemand = mustUseOnDemand;

		// Extras is null when we enter here from mainActivity (the microplayer)
		// Below code handles both cases
		if(extras != null){
			// A new request replaces any previous episode or live item; _program is kept unless
			// the extras carry a program.
			_episode = null;
			_liveItem = null;
			String programId = "";

			// The keys are checked in this order, so an episode wins over a program and a program
			// over a live item; each value is stored under its class name.
			if (extras.containsKey("se.sr.sport.models.Episode")) {
				_episode = (Episode)extras.get("se.sr.sport.models.Episode");
				programId = _episode.getProgramID();
			} else if (extras.containsKey("se.sr.sport.models.Program")) {
				_program = (Program)extras.get("se.sr.sport.models.Program");
				// A program request plays that program's latest episode.
				_episode = _program.getLatest();
				programId = String.valueOf(_program.getId());
				Log.i(TAG, "### program from extras");

			} else if (extras.containsKey("se.sr.android.models.LiveItem")) {
				_liveItem = (LiveItem)extras.get("se.sr.android.models.LiveItem");
				programId = String.valueOf(_liveItem.getProgramID());
			}
			// An empty id or "0" counts as no program and skips the program lookup; "1234" passes.
			boolean isValidProgramId = Strings.hasValue(programId) && !programId.equals("0");

			// Get program info - is lazily done
			if (_program == null && isValidProgramId) {
				// The cache is tried first; only a miss with no fetch already pending starts a
				// network fetch, whose callback reruns prepareToPlay.
				Program cachedProgram = SRApplication.getInstance().programModule().getCachedProgram(programId);
				if (cachedProgram == null && _onProgramInfoTask == null) {
					// Content - in the header                    
					Log.i(TAG, "### new program");
					_onProgramInfoTask = SRApplication.getInstance().programModule().getProgram(
							getSherlockActivity(), 
							programId, 
							onProgramInfoForLiveItem							
							);
				} else if (cachedProgram != null) {
					// Content - in the header
					Log.i(TAG, "### cached program");
					_program = cachedProgram;

					// The program's social image replaces the episode's or live item's own image
					// before anything is shown.
					String socialImage = cachedProgram.getSocialImage();
					if (socialImage != null) {
						if (_episode != null) {
							_episode.setImage(socialImage);
						} else if (_liveItem != null) {
							_liveItem.setImage(socialImage);
						}
					}
				}
			}
			// Runs at once even while program info is still being fetched; the program callback
			// runs it again when the data arrives.
			prepareToPlay(mustUseOnDemand);

		} else {
			// Come from the microplayer
			Log.d(TAG, "coming from micro player");

			// Check if we are playing live or ondemand and act accordingly
			if (_player.isLive()) {	
				// With no extras the live state is read back from the running player.
				_isPlayingLiveItem = true;
				_liveItem = _player.getCurrentLiveInfo();	
				refreshViews(_liveItem);

			} else {
				// It's On Demand and we can't handle it (since it's based on Episodes), so we load it
				_isPlayingLiveItem = false;
				// Sets _broadcast from the player, which the latest-episode fetch below needs for
				// its program id and type.
				updateInformation();

				// We should always want to see the On Demand body (text) from the microplayer
				_episodeTask = SRApplication.getInstance().episodeModule().getLatestEpisodesForProgram(
						getSherlockActivity(), 
						_broadcast.getProgramID()+"", 
						_broadcast.getType(), 
						onEpisodes);
				// The ready state set here is replaced just below by the buffering check.
				setReadyState();
			}

			// State

			if (_player.isBuffering()) {
				setLoadingState();
			} else {
				setReadyState();
			}

		}

	}

	// Utils
	private float seekProgressToPercent(int progress) {
		// Maps seek bar progress to a fraction; 1000 gives 1.0 and 0 gives 0.0.
		return progress / (float)SEEKBAR_MAX;
	}

	// Seeks to the seekbar position; activated only on STOP of tracking
	private void seekFromSeekbar(int progress) {
		float seekPercent = seekProgressToPercent(progress);
		// The controller's seek takes a fraction of the duration, not a position.
		_playerController.seek(seekPercent);

	}

	/** Receives value of @param pos and updates play-info with the matching elapsed time */
	private void setElapsedTime(float pos) {
		// The position is rounded to a whole number before formatting; 14999.6 becomes 15000.
		_elapsed.setText(TimeUtilities.getFormatedTime(Math.round(pos)));
	}

	/** Typically called from PAUSE */
	private void clearGUIListeners() {
		// Remove all listeners
		_playPauseButton.setOnClickListener(null);
		_stopButton.setOnClickListener(null);
		_nextButton.setOnClickListener(null);
		_previousButton.setOnClickListener(null);
		_seekBar.setOnClickListener(null);
		_moreInfoButton.setOnClickListener(null);

		// Player listeners can only be removed through a live reference; with _player null only
		// the button handlers are cleared.
		if (_player != null) {
			_player.removeEventListener(PlayerEvent.NEW_AUDIO, this);
			_player.removeEventListener(PlayerEvent.BUFFER_PROGRESS, this);
			_player.removeEventListener(PlayerEvent.ERROR, this);
			_player.removeEventListener(PlayerEvent.PLAY_STATUS, this);
			_player.removeEventListener(PlayerEvent.PLAYHEAD_PROGRESS, this);
			_player.removeEventListener(PlayerEvent.DATA, this);
		}
	}

	private void setSeekbarCannotSeekState() {
		// Replaces the seek bar and step buttons with a text line for sources that cannot seek.
		_seekReplacer.setVisibility(View.VISIBLE);
		_seekReplacer.setText(getString(R.string.player_cannot_wind));
		_seekBar.setVisibility(View.INVISIBLE);
		_previousButton.setVisibility(View.INVISIBLE);
		_nextButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Captures the data in the player and refreshes the views with it,
	 * either for the live item or for the current broadcast/episode.
	 */
	private void updateInformation() {
		// For updates from server
		if(_player != null){
			// In live mode the live info is read from the player; otherwise the player's current
			// broadcast is stored and the views refresh from _episode, falling back to that
			// broadcast when _episode is null.
			if (_player.isLive()) {
				_liveItem = _player.getCurrentLiveInfo();
				refreshViews(_liveItem);
			}else{
				_broadcast = _player.getCurrent();
				refreshViews(_episode);			
			}
		}
	}


	/*
	 *  Checks whether the given asset is the one the player is currently playing, by comparing Uri's
	 */
	private boolean alreadyPlaying(IAudioAsset audio) {

		boolean retValue = false;

		// Only active playback that is not stopped counts; a paused player with the same URI does
		// not, so playAsset restarts that URI.
		if(_player != null && _player.isPlaying() && !_player.isStopped()){
			retValue = audio.getUri().equals(_player.getUri());
		}

		return retValue;
	}

	// GUI state functions

	private void setLoadingState() {
		// Views are touched only on the main thread and while the fragment is alive; otherwise the
		// call does nothing.
		if (ThreadUtilities.isMainThread() && FragmentUtilities.isAlive(this)) {

			if (_soundAlternatives != null) {
				// The stored index picks one of the three labels, so it must lie between 0 and 2;
				// a missing setting gives the first label.
				SharedPreferences settings = SRSettings.getPreferences("SoundSettings");
				if (_isPlayingLiveItem) {
					_bufferingText.setText(String.format(getString(R.string.player_buffering), _soundAlternatives[settings.getInt("liveSettings", 0)]));
				} else {
					_bufferingText.setText(String.format(getString(R.string.player_buffering), _soundAlternatives[settings.getInt("onDemandSettings", 0)]));
				}
			}

			// Every control is disabled while loading; updateButtons then sets visibility and
			// icons from the player state.
			setPlayPauseButton(false);
			_seekBar.setEnabled(false);
			_playPauseButton.setEnabled(false);
			_stopButton.setEnabled(false);
			_previousButton.setEnabled(false);
			_nextButton.setEnabled(false);
			_bufferingHolder.setVisibility(View.VISIBLE);
			updateButtons();
		}
	}

	private void setReadyState() {
		if (ThreadUtilities.isMainThread() && FragmentUtilities.isAlive(this)) {

			// With no player the play icon is shown; otherwise it is play when not playing and
			// pause when playing.
			setPlayPauseButton(_player == null ? true : !_player.isPlaying());
			_playPauseButton.setEnabled(true);
			_stopButton.setEnabled(true);
			_previousButton.setEnabled(true);
			_nextButton.setEnabled(true);
			_bufferingHolder.setVisibility(View.GONE);
			updateButtons();
		}
	}

	private void setErrorState(String error) {
		Log.i(TAG, "setErrorState: " + error);

		// Hides the seek bar, buffering row and all buttons, and shows the error text where the
		// seek bar was.
		_seekBar.setVisibility(View.INVISIBLE);
		_bufferingHolder.setVisibility(View.INVISIBLE);		
		_buttonsHolder.setVisibility(View.INVISIBLE);
		_seekReplacer.setVisibility(View.VISIBLE);
		_seekReplacer.setText("Error: " + error);

	}	

	// Data Handler

	private void handleDataFetchingError() {
		Log.w(TAG, "Got no meta data in player so we are not able to play");
		// Playback is stopped before the error is reported; only Error throwables from the stop
		// are caught and logged, and exceptions propagate.
		try {
			if (SRApplication.getInstance().playerModel().isPlaying()) {
				SRApplication.getInstance().playerController().stop();
			}
		} catch (Error e) {
			Log.e(TAG, "Failed when trying to stop player", e);
		}
		SRApplication.getInstance().handleError(getSherlockActivity(), "Couldn't load data in player");
	}

	/**
	 * Prepares for playback and updates internal state.
	 * 
	 * @param mustUseOnDemand should on demand files always be used, never POD (Play On Demand)
	 */
	private void prepareToPlay(boolean mustUseOnDemand) {

		// Nothing to play when neither an episode nor a live item came from the extras or a
		// callback.
		if (_episode == null && _liveItem == null) {
			Log.w(TAG, "Can find any episode to play");
			return;
		}

		if (_episode != null) {
			Log.d(TAG, "#LifeCycle prepareToPlay -- isFullyPopulated = " + _episode.isFullyPopulated() + ", onDemandBroadcast = " + _episode.onDemandBroadcast());
			// Marks playback as on-demand; the next step casts the player to PlayerModel to tell
			// it the same.
			_isPlayingLiveItem = false;

			((PlayerModel)_player).setIsLive(false);

			// A fully populated episode already carries its broadcast, so it is played without a
			// fetch.
			if (_episode.isFullyPopulated()) {
				playAssetFromEpisode(_episode);
				updateInformation();
			} else if (_episode.getType() == PlayableType.POD && mustUseOnDemand == false) {
				// A program that is always on demand turns a pod request into an on-demand one;
				// without an on-demand id, the program's latest on-demand episodes are fetched.
				if (_program != null && ProgramModule.isAlwaysOnDemand(_program)) {
					if (Strings.isNullOrEmpty(_episode.getOnDemandID())) {
						_episodeTask = SRApplication.getInstance().episodeModule().getLatestEpisodesForProgram(
								getSherlockActivity(), 
								_episode.getProgramID(),
								PlayableType.ON_DEMAND, 
								onEpisodes);
					} else {
						List<Episode> episodeList = new ArrayList<Episode>();
						onEpisodes.onResult(episodeList);
					}
				} else {
					// Otherwise the program's latest pod episodes are fetched, and onEpisodes
					// plays the first one.
					_episodeTask = SRApplication.getInstance().episodeModule().getLatestEpisodesForProgram(
							getSherlockActivity(), 
							_episode.getProgramID(),
							PlayableType.POD,							
							onEpisodes);
				}
			} else if (_episode.getType() == PlayableType.ON_DEMAND || mustUseOnDemand) {
				if (_episode.getId() > 0) { 
					List<Episode> episodeList = new ArrayList<Episode>();
					onEpisodes.onResult(episodeList);
				} else {
					// Without an episode id, the program's latest on-demand episodes are fetched
					// instead.
					_episodeTask = SRApplication.getInstance().episodeModule().getLatestEpisodesForProgram(
							getSherlockActivity(), 
							_episode.getProgramID(),
							PlayableType.ON_DEMAND,
							onEpisodes);
				}
			} else {
				Log.w(TAG, "Can't find episode to play!");
			}
		} else {
			// Live path: the channel id is kept for a possible live item fetch, and the player
			// model is switched to live before preparing.
			_channelId = _liveItem.getChannelIdAsString();			
			((PlayerModel)_player).setIsLive(true);
			_isPlayingLiveItem = true;
			prepareToPlayLiveItem();
		}
	}

	/**
	 * Prepares for Live playback and updates internal state.
	 */
	private void prepareToPlayLiveItem() {
		refreshViews(_liveItem);

		// A live item with a program title is played at once; otherwise the channel's live item is
		// fetched and onLiveItem plays it.
		if (_liveItem.getProgramTitle() != null) {
			setLoadingState();
			playAssetFromLiveItem(_liveItem);
		} else {
			if (_liveItemTask == null) {
				_liveItemTask = SRApplication.getInstance().rightNowModule().getLiveItemForChannel(getSherlockActivity(), _channelId, onLiveItem);
			}
		}
	}

	/**
	 * Plays the live audio asset of the given live item.
	 * @param liveItem
	 */
	private void playAssetFromLiveItem(LiveItem liveItem) {
		IAudioAsset liveAsset = AudioAssetFactory.getInstance().getLiveAsset(liveItem);
		if (liveAsset == null) {
			// An asset that cannot be built throws here, instead of showing the error toast that
			// playAsset uses for bad URIs.
			throw new IllegalArgumentException("Couldn't create an audio asset from liveitem");
		} else {
			playAsset(liveItem, liveAsset);
		}
	}	

	/**
	 *  Init sound to play
	 * @param episode
	 */
	private void playAssetFromEpisode(Episode episode) {
		IAudioAsset audioAsset = null;
		IBroadcast broadcast = null;

		// When disk space is low, the disk cache is switched off before the asset is built.
		if (!ContextSingleton.getInstance().enoughAvailableDiskSpace()) {
			Log.d(TAG, "Not enough disk space. Turning off disk cache.");
			// Turn off disk caching.
			ContextSingleton.getInstance().setDiskCacheEnabled(false);
		}
		// POD
		if (episode.getType() == PlayableType.POD && episode.podBroadcast() != null) {
			// Pod is used only when the episode is a pod with a pod broadcast; every other case,
			// including a pod without one, uses the on-demand broadcast.
			broadcast = episode.podBroadcast();
			audioAsset = AudioAssetFactory.getInstance().getPodAsset(broadcast);

		} else {
			// OnDemand
			broadcast = episode.onDemandBroadcast();
			audioAsset = AudioAssetFactory.getInstance().getOnDemandAsset(broadcast);
		}

		if (audioAsset == null) {
			throw new IllegalArgumentException("Couldn't create an audio asset from episode");
		}

		playAsset(broadcast, audioAsset);
	}

	/**
	 * Starts playing the asset, unless it is already playing.
	 */
	private void playAsset(IBroadcast broadcast, IAudioAsset audioAsset) {
		// The same URI is already playing, so only the GUI state is synced and audio is not
		// restarted.
		if (alreadyPlaying(audioAsset)) {
			if (_player.isBuffering()) {
				setLoadingState();
			} else {
				setReadyState();
			}
		} else {
			// Format and play once check we have Uri
			String uri = null;
			if (audioAsset != null) {
				uri = audioAsset.getUri();
			}
			if (audioAsset != null && UriUtilities.isValid(uri)) {
				// A false flag means the user paused or stopped while data was loading, so the
				// fetched asset is not started and the play icon is shown.
				if (!_shouldPlayOnData) {
					Log.d(TAG, "Someone pressed stop before we could start audio, not starting audio");
					setPlayPauseButton(true);
				} else {
					if(_player.getCurrent() != null){
						// stopForNext is called only when the player already has a current item,
						// and before the new broadcast is set.
						_playerController.stopForNext();
					}

					// Start sound
					_playerController.setCurrent(broadcast);
					// Live info is handed on only in live mode and only when a live item exists.
					if (_player.isLive() && _liveItem != null) {
						_playerController.setCurrentLiveInfo(_liveItem);
					}

					// Init
					_playerController.play(uri);
				}
			} else {
				// A missing or invalid URI shows the error toast followed by the URI, or by NULL
				// when there is none.
				_errorToast.setText(getString(R.string.player_error_could_not_play) + " " + (uri == null ? "NULL" : uri));
				_errorToast.show();
			}
		}		
	}

	// GUI 

	private void updateButtons() { 

		if (_player != null) {
			if (_player.isStopped()) {
				// A stopped player resets the elapsed time to zero and resets and disables the
				// seek bar.
				_elapsed.setText(TimeUtilities.getFormatedTime(0L));
				if(_seekBar != null){
					_seekBar.setProgress(0);
					_seekBar.setEnabled(false);
				}				
			}



			// Live playback has no stop button, and the play/pause button toggles between play and
			// stop icons; on demand shows stop, and a paused player also gets the play icon.
			if (_player.isLive()) {
				// Live items have no separate stop button.
				_stopButton.setVisibility(View.GONE);
				_playPauseButton.setVisibility(View.VISIBLE);
				if (_player.isStopped()) {
					setPlayPauseButton(true);
				} else {				
					// When none of these states holds, the icon is left as it was.
					if (_player.isPlaying() || _player.isBuffering() || _player.isLoading()) {
						setPlayPauseButton(false);
					}
				}			
			}else{

				_stopButton.setVisibility(View.VISIBLE);
				_playPauseButton.setVisibility(View.VISIBLE);

				if (_player.isStopped() || _player.isPaused()) {
					setPlayPauseButton(true);
				} else {	
					if (_player.isPlaying() || _player.isBuffering() || _player.isLoading()) {
						setPlayPauseButton(false);
					}
				}
			}

			// Rewind/Jump-Forward buttons
			boolean canSeek = _player.canSeek();
			int buttonVisibility = canSeek ? View.VISIBLE : View.INVISIBLE;
			_nextButton.setVisibility(buttonVisibility);
			_previousButton.setVisibility(buttonVisibility);


		}


	}


	/**
	 * Updates the views for the given episode or, failing that, the current broadcast.
	 *  
	 * @param episode
	 */
	private void refreshViews(Episode episode) {

		Log.d(TAG, "#LifeCycle refreshViews(Episode)");

		// Precondition to mark the exact spot of null
		if (ThreadUtilities.isMainThread() == false || FragmentUtilities.isAlive(this) == false) {
			Log.w(TAG, "Trying to refreshViews for liveItem: " + (episode == null ? null : episode.getTitle()) + " whilst being in non-main-thread or not active.");
			return;
		}

		// Nothing is refreshed when there is neither an episode nor a current broadcast.
		if (_broadcast != null || episode != null) {

			// Copy values to instance-local data to take consideration of threading (and multiple fields)
			boolean isEpisode = episode != null ? true : false;
			boolean isBroadcast = _broadcast != null ? true : false;

			String description = "";
			String title = "";
			String imageUrl = "";
			String programID = "";
			String programName = "";
			String date = "";
			String length = "";

			if (isEpisode || isBroadcast) {

				// Episode fields win; broadcast fields are used only when the episode is null.
				description = isEpisode ? episode.getDescription() : _broadcast.getDescription();
				title = isEpisode ? episode.getTitle() : _broadcast.getName();
				imageUrl = isEpisode ? episode.getImage() : _broadcast.getImage();
				programID = isEpisode ? episode.getProgramID() : _broadcast.getProgramID()+"";
				// Only an episode gives a date; for a broadcast the date stays empty and its
				// length is read after casting it to Broadcast.
				date = isEpisode ? DateUtil.toPrettyString(episode.getDate()) : "";
				// The duration is multiplied by 1000 before being converted, so 1800 is passed as
				// 1800000 and shown in minutes with the short-minute suffix.
				length = isEpisode ? TimeUtilities.getNumberOfMinutes(episode.getTotalDuration() * 1000L, getSherlockActivity().getString(R.string.short_minute)) : TimeUtilities.getNumberOfMinutes(((Broadcast)_broadcast).getTotalDuration() * 1000L, getSherlockActivity().getString(R.string.short_minute));
				programName = isEpisode ? episode.getProgramName() : _broadcast.getProgramName();
			}
			setProgramTitle(title);
			// The date becomes the header of the info line and the length fills its time field.
			updateMoreInformationForEpisode(date, title, length, description, programName);

			// Seek support decides between the seek bar with step buttons and the cannot-wind
			// text.
			boolean canSeek = _player.canSeek();
			if (canSeek) {
				_seekBar.setVisibility(View.VISIBLE);
				_previousButton.setVisibility(View.VISIBLE);
				_nextButton.setVisibility(View.VISIBLE);
				_seekReplacer.setVisibility(View.GONE);
			} else {
				setSeekbarCannotSeekState();
			}

			String programInformation = null;
			String channelId = null;

			if (_program == null) {
				// A missing program is looked up in the cache by the program id gathered above.
				_program = SRApplication.getInstance().programModule().getCachedProgram(programID);
			}
			if (_program != null) {
				programInformation = _program.getName();
				// The program's social image replaces the episode or broadcast image even when it
				// is null; the broadcast fallback below then fills an empty one, so a null social
				// image with broadcast image "x" ends as "x".
				imageUrl = _program.getSocialImage();
				channelId = _program.getChannelId();									
			}

			// Fall back to the broadcast info
			if (_broadcast != null) {
				if (Strings.isNullOrEmpty(programInformation)) {
					programInformation = _broadcast.getProgramName();
				}
				if (Strings.isNullOrEmpty(channelId)) {
					channelId = _broadcast.getChannelInfo().id + "";
				}
				if (Strings.isNullOrEmpty(imageUrl)) {
					imageUrl = _broadcast.getImage();
				}
			}

			// Hide the stop-button (if live)
			if(_player != null && _player.isLive()){
				_stopButton.setVisibility(View.GONE);
			} else {
				_stopButton.setVisibility(View.VISIBLE);
			}

			// Header, image and play icon are updated from the merged values.
			refreshViews(programInformation, imageUrl, channelId);
		}
	}

	/**
	 * Updates the views for the given live item.
	 * @param liveItem
	 */
	private void refreshViews(LiveItem liveItem) {

		Log.d(TAG, "#LifeCycle refreshViews(LiveItem)");

		// Precondition to mark the exact spot of null
		if (ThreadUtilities.isMainThread() == false || FragmentUtilities.isAlive(this) == false) {
			Log.w(TAG, "Trying to refreshViews for liveItem: " + liveItem.getChannelName() + " whilst being in non-main-thread or not active.");
			return;
		}

		// Live playback never shows the stop button.
		_stopButton.setVisibility(View.GONE);
		setProgramTitle(liveItem.getProgramTitle(), liveItem.getProgramStartTime());
		// The first info line gets the "right now" label as its header; the next program fills the
		// second line only when its title is set.
		updateMoreInformationForLive(getResources().getText(R.string.player_right_now) + "", liveItem.getProgramTitle(), liveItem.getProgramStartTime(), liveItem.getProgramInfo(), liveItem.getNextProgramTitle(), liveItem.getNextProgramStartTime(), liveItem.getNextProgramInfo());

		// With no program yet, the cache is checked for the live item's program.
		if(_program == null){
			String programID = Integer.toString(_liveItem.getProgramID());
			_program = SRApplication.getInstance().programModule().getCachedProgram(programID);
		}

		String programInformation = "";
		String imageUrl = "";
		String channelId = "";

		if (_program != null) {
			programInformation = _program.getName();
			imageUrl = _program.getSocialImage();
			channelId = _program.getChannelId();
		}

		// Fall back to the live item
		if (Strings.isNullOrEmpty(programInformation)) {
			// Without a program name, the live item's program title is shown; without a channel
			// id, the live item's channel id is used.
			programInformation = liveItem.getProgramTitle();
		}
		if (Strings.isNullOrEmpty(channelId)) {
			channelId = liveItem.getChannelIdAsString();
		}
		refreshViews(programInformation, imageUrl, channelId);
	}

	/**
	 * Updates the header, image and play button.
	 * @param programInformation
	 * @param imageUrl
	 * @param channelId
	 */
	private void refreshViews(final String programInformation, String imageUrl, String channelId) {
		Log.d(TAG, "#LifeCycle refreshViews(program = " + programInformation + ", imageUrl = " + imageUrl + ", channelId = " + channelId + ")");

		ImageView mainImageView = (ImageView)_view.findViewById(R.id.player_activity_main_image);

		// A null or empty stored URL always counts as new; otherwise the image reloads only when
		// the URL differs.
		boolean isNotSameUrl = Strings.isNullOrEmpty(_currentImageUrl) || !_currentImageUrl.equals(imageUrl);

		if (isNotSameUrl) {
			_currentImageUrl = imageUrl;

			// Store the image url in the broadcast
			if (_broadcast != null) {
				// The chosen image is written back to the current broadcast.
				_broadcast.setImage(imageUrl);
			}

			// Update the image
			if(_currentImageUrl != null && _currentImageUrl.length() > 0){

				// Relative image paths are prefixed with the site host
				if (!_currentImageUrl.contains("http")) {
					// A URL without "http" is treated as a path and prefixed with the site host.
					imageUrl = "http://radio.example" + imageUrl;
				}
				ImageHelper imageHelper = new ImageHelper(getSherlockActivity(), SRApplication.getInstance().imageLoader());
				imageHelper.load(mainImageView, imageUrl);
			} else {
				// With no URL, the default artwork is shown.
				mainImageView.setImageResource(R.drawable.sr_default_512_512);
			}
		}

		// The icon depends only on pause: paused shows play, anything else shows pause, or stop in
		// live mode.
		if(_player.isPaused()){
			setPlayPauseButton(true);
		}else{
			setPlayPauseButton(false);
		}

		// Finally update the GUI with values
		String upperCaseProgramInformation = !Strings.isNullOrEmpty(programInformation) ? programInformation.toUpperCase() : "";
		// -1 is opaque white as an ARGB color and stays when no channel id is known; with an id,
		// the channel's player color is used.
		int channelColor = -1;
		if(!Strings.isNullOrEmpty(channelId)){
			int channelColorId = ChannelUtilities.getChannelColorForPlayer(channelId);
			channelColor = getSherlockActivity().getResources().getColor(channelColorId);
		}

		setProgramHeader(upperCaseProgramInformation, channelColor);
	}

	/**
	 * Returns the string, or an empty string if it is null.
	 */
	private String validateStringNotNull(String stringToCheck) {
		return stringToCheck == null ? "" : stringToCheck;
	}

	private void updateMoreInformationForEpisode(String currentProgramName, String currentProgramTitle, String currentProgramStartTime, String currentProgramInfo, String programName) {
		// Reuses the live layout with no next program, so only the first info line can appear.
		updateMoreInformationForLive(currentProgramName, currentProgramTitle, currentProgramStartTime, currentProgramInfo, null, null, null);
		TextView textView = (TextView)_gotoProgram.findViewById(R.id.startpage_listview_item_text);
		// The program link shows the program name, and both links become visible.
		textView.setText(programName);
		_gotoItem.setVisibility(View.VISIBLE);
		_gotoProgram.setVisibility(View.VISIBLE);
	}

	private void updateMoreInformationForLive(String currentProgramName, String currentProgramTitle, String currentProgramStartTime, String currentProgramInfo, String nextProgramName, String nextProgramStartTime, String nextProgramInfo) {
		// The first line appears only when a current title exists and is hidden otherwise.
		if(!Strings.isNullOrEmpty(currentProgramTitle)){
			((TextView)_moreInfoOne.findViewById(R.id.header)).setText(currentProgramName);
			((TextView)_moreInfoOne.findViewById(R.id.title)).setText(validateStringNotNull(currentProgramTitle));
			((TextView)_moreInfoOne.findViewById(R.id.time)).setText(validateStringNotNull(currentProgramStartTime));
			((TextView)_moreInfoOne.findViewById(R.id.description)).setText(validateStringNotNull(currentProgramInfo));
			_moreInfoOne.setVisibility(View.VISIBLE);
		}else{
			_moreInfoOne.setVisibility(View.GONE);
		}

		// The second line depends on the next program's title and always uses the fixed
		// next-program header.
		if(!Strings.isNullOrEmpty(nextProgramName)){
			((TextView)_moreInfoTwo.findViewById(R.id.header)).setText(getResources().getText(R.string.player_next_program));
			((TextView)_moreInfoTwo.findViewById(R.id.title)).setText(validateStringNotNull(nextProgramName));
			((TextView)_moreInfoTwo.findViewById(R.id.time)).setText(validateStringNotNull(nextProgramStartTime));
			((TextView)_moreInfoTwo.findViewById(R.id.description)).setText(validateStringNotNull(nextProgramInfo));
			_moreInfoTwo.setVisibility(View.VISIBLE);
		}else{
			_moreInfoTwo.setVisibility(View.GONE);
		}
	}

	private void setProgramHeader(String program) {
		// Color 0 is fully transparent; this overload is used only for the empty initial header.
		setProgramHeader(program, 0);
	}

	private void setProgramHeader(String program, int textColor) {
		TextView programInformation = (TextView)_view.findViewById(R.id.player_activity_program_header);
		programInformation.setText(program);
		programInformation.setTextColor(textColor);
	}

	private void setProgramTitle(String title) {
		setProgramTitle(title, "");
	}

	private void setProgramTitle(String title, String time) {
		TextView programTitle = (TextView)_view.findViewById(R.id.player_activity_program_title);
		TextView programTime = (TextView)_view.findViewById(R.id.player_activity_program_time);
		programTitle.setText(validateStringNotNull(title));
		programTime.setText(validateStringNotNull(time));
		// The time field is hidden when there is no time, which is always the case through the
		// one-argument overload.
		programTime.setVisibility(Strings.isNullOrEmpty(time) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Update UI play/stop button
	 * 
	 * @param isPlay true = play icon, false = pause icon (stop icon for live-items).
	 */
	private void setPlayPauseButton(boolean isPlay){
		int resourceId = isPlay ? R.drawable.icon_action_av_play : R.drawable.icon_action_av_pause;

		// In live mode the pause icon becomes a stop icon, matching the click handler, which stops
		// live audio instead of pausing it.
		if(_player != null && !isPlay && _player.isLive()){
			resourceId = R.drawable.icon_action_av_stop;
		}

		_playPauseButton.setImageResource(resourceId);
	}

	// Listeners

	private final View.OnClickListener _playPauseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Live playback is stopped, on-demand playback is paused, and anything not playing
			// resumes.
			if (_player.isPlaying()) {
				if (_player.isLive()) {
					_playerController.stop();
				}else {
					_playerController.pause();
				}
			}else {
				_playerController.play();
			}
			// Stores the state after the click, so a pause or stop while a fetch is pending keeps
			// playAsset from starting audio.
			_shouldPlayOnData = _player.isPlaying();
		}
	};

	private final View.OnClickListener _stopClickListener = new View.OnClickListener () {
		public void onClick(View v) {
			// The click is ignored while unbound; after stopping, the play icon is shown and
			// seeking is disabled.
			if (_playerController != null) {
				_playerController.stop();
				setPlayPauseButton(true);
				_seekBar.setEnabled(false);
			}
		}
	};      

	private final View.OnClickListener onStepClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Nothing happens when the duration is zero or the player is stopped, which also
			// avoids dividing by zero below.
			float duration = _player.getDuration();
			if (duration != 0 && !_player.isStopped()) {
				float pos = _player.getPosition();

				if (v == _nextButton) {
					pos += SKIP_MILLISECONDS;
				} else if (v == _previousButton) {
					pos -= SKIP_MILLISECONDS;
				}

				// Clamped to 0..duration: with duration 600000 and position 590000, next gives
				// 605000, which is clamped to 600000, so seek(1.0).
				pos = Math.min(Math.max(pos, 0), duration);

				_playerController.seek(pos / duration);
				// The elapsed label is updated at once instead of waiting for the next playhead
				// event.
				setElapsedTime(pos);
			}
		}

	};

	private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens only when the drag ends; during the drag, onProgressChanged only
			// updates the label.
			_isSeekDragging = false;
			seekFromSeekbar(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			_isSeekDragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Also fires for progress set by code; progress 500 with duration 120000 shows 60000
			// as elapsed.
			float percent = seekProgressToPercent(progress);
			float duration = _player.getDuration();
			setElapsedTime(percent * duration);          
		}
	};

	private final View.OnClickListener onEpisodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the episode screen only when an episode is known, passing it under its
			// class-name key.
			if(_episode != null){
				Bundle bundle = new Bundle();
				bundle.putSerializable("se.sr.sport.models.Episode", _episode);
				Intent intent = new Intent(getSherlockActivity(), EpisodeActivity.class);
				intent.putExtras(bundle);
				getSherlockActivity().startActivity(intent);
			}
		}

	};

	private final View.OnClickListener onProgramClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (_program == null) {
				throw new RuntimeException("_program is null, why isn't it populated?");
			}
			Bundle bundle = new Bundle();
			// The program id is passed as a string and the program itself under its class name,
			// the same key doStart reads.
			bundle.putString("programID", Integer.toString(_program.getId()));
			bundle.putSerializable(_program.getClass().getName(), _program);
			Intent intent = new Intent(getSherlockActivity(), ProgramActivity.class);
			intent.putExtras(bundle);
			getSherlockActivity().startActivity(intent);
		}
	};

	private final View.OnClickListener onMoreInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the info panel and swaps the arrow icon to match.
			if(_moreInfoHolder.getVisibility() == View.VISIBLE){
				_moreInfoHolder.setVisibility(View.GONE);
				_moreInfoButton.setImageResource(R.drawable.icon_action_collapse);
			} else {
				_moreInfoHolder.setVisibility(View.VISIBLE);
				_moreInfoButton.setImageResource(R.drawable.icon_action_expand);
			}
		}
	};

	// Result listeners
	private IResultListener<List<Episode>> onEpisodes = new IResultListener<List<Episode>>() {

		@Override
		public void onResult(List<Episode> result) {
			// Marks the fetch as finished first, so onPause finds nothing to cancel.
			_episodeTask = null;
			if (FragmentUtilities.isAlive(getPlayerFragment()) == false) {
				Log.e(TAG, "View not active. Aborting listing.");
			} else if (result != null && result.size() > 0) {
				// Only the first episode of the result is used; it replaces the requested one,
				// then it is played and shown.
				_episode = result.get(0);		

				playAssetFromEpisode(_episode);
				refreshViews(_episode);

			} else {
				// An empty or null result stops current playback and reports a loading error.
				handleDataFetchingError();
				Log.w(TAG, "Got no result from Module!");
			}
		}
	};

	/**
	 * Result handler called back when the live item for the channel is fetched
	 */
	private IResultListener<List<LiveItem>> onLiveItem = new IResultListener<List<LiveItem>>() {

		@Override
		public void onResult(List<LiveItem> result) {
			_liveItemTask = null;
			Log.d(TAG, "#LifeCycle onLiveItem, num = " + (result == null ? 0 : result.size()));

			if (FragmentUtilities.isAlive(getPlayerFragment()) == false) {
				Log.e(TAG, "View not active. Aborting listing.");

			} else if (result != null && result.size() > 0) {
				LiveItem newLiveItem = result.get(0);

				// An existing live item is updated field by field instead of being replaced, so
				// references to the current object see the new program data.
				if (_liveItem == null) {
					_liveItem = newLiveItem;
				} else {
					_liveItem.setProgramInfo(newLiveItem.getProgramInfo());
					_liveItem.setProgramStartTime(newLiveItem.getProgramStartTime());
					_liveItem.setProgramTitle(newLiveItem.getProgramTitle());
					_liveItem.setNextProgramInfo(newLiveItem.getNextProgramInfo());
					_liveItem.setNextProgramStartTime(newLiveItem.getNextProgramStartTime());
					_liveItem.setNextProgramTitle(newLiveItem.getNextProgramTitle());
				}

				refreshViews(_liveItem);
				// Playback starts after the views show the fetched program.
				playAssetFromLiveItem(_liveItem);

			} else {
				handleDataFetchingError();
				Log.w(TAG, "Got no result from Module!");
			}
		}

	};

	private IResultListener<List<Program>> onProgramInfoForLiveItem = new IResultListener<List<Program>>() {               

		@Override
		public void onResult(List<Program> result) {
			// A fragment that is not alive still stores the program but skips all view and
			// playback work.
			boolean abortUIUpdate = false;
			if (FragmentUtilities.isAlive(getPlayerFragment()) == false) {
				Log.e(TAG, "View not active. Aborting listing.");
				abortUIUpdate = true;
			}

			if (result != null) {

				// Use the first program, if any
				if (result.size() == 0) {
					// An empty list clears any program, so later refreshes fall back to episode,
					// broadcast or live item data.
					_program = null;
				} else {
					_program = result.get(0);
				}

				// Update program in play areas
				if (!abortUIUpdate) {
					// Use the program's social image
					if (_program != null && _program.getSocialImage() != null) {
						// The social image is copied onto whichever item is being played, as in
						// doStart's cached path.
						if (_episode != null) {
							_episode.setImage(_program.getSocialImage());
						} else if (_liveItem != null) {
							_liveItem.setImage(_program.getSocialImage());
						}
					}

					// Update text, reinit play-data ..
					updateInformation();
					// Runs play selection again now that the program is known, since
					// isAlwaysOnDemand depends on it. The intent's on-demand flag still holds.
					prepareToPlay(_mustUseOnDemand);
				}

			} else {
				// A null result is only reported as an error when there is network
				if (!abortUIUpdate && _hasNetwork) {
					// A null result counts as an error only with network; offline it is ignored.
					handleDataFetchingError();
				}
			}
		}
	};

	@Override
	public void onEvent(Event event) {

		Log.v(TAG, "onEvent: " + event.toString());

		// Events arriving while unbound are only logged.
		if (_player == null) {
			Log.e(TAG, "Service is null, this should never happen!");

		} else {
			if (event == PlayerEvent.NEW_AUDIO) {
				// NEW_AUDIO only switches to loading; it matches none of the branches below.
				setLoadingState();
			}

			if (event == PlayerEvent.PLAY_STATUS) {
				// Ready only when the player is not loading, not buffering and not seeking.
				if (_player.isLoading() == false && _player.isBuffering() == false && _player.isSeeking() == false) {
					setReadyState();
				} else {
					setLoadingState();
				}
			} else if (event == PlayerEvent.BUFFER_PROGRESS) {
				if (_player.isBuffering()) {
					setLoadingState();
				} else {
					setReadyState();
					if (_player.isLive() == false) {
						// The total time is shown once buffering ends, and only for on-demand
						// audio.
						_totalTime.setText(TimeUtilities.getFormatedTime(_player.getDuration()));
					}
				}
			} else if (event == PlayerEvent.PLAYHEAD_PROGRESS) {
				float pos = _player.getPosition();

				// Live has no seek bar: the total field shows the playing-live text and elapsed
				// shows the position.
				if (_player.isLive()) {
					_totalTime.setText(getSherlockActivity().getResources().getText(R.string.playing_live));					
					_seekBar.setEnabled(false);
					_seekBar.setVisibility(View.GONE);
					setElapsedTime(pos);
				} else {
					_totalTime.setText(TimeUtilities.getFormatedTime(_player.getDuration()));
					// The thumb moves only when the user is not dragging, the player is not
					// seeking and the position is above 0; position 30000 of 120000 gives progress
					// round(1000 * 0.25) = 250.
					if(_isSeekDragging == false && !_player.isSeeking() && pos > 0){
						_seekBar.setEnabled(true);
						float percent = pos / _player.getDuration();
						_seekBar.setProgress(Math.round(_seekBar.getMax() * percent));
						setElapsedTime(pos);
					}
				}

				// The buffer fraction is scaled to seek bar units, so 0.5 gives secondary progress
				// 500; a negative value leaves it unchanged.
				if(_player.getBufferPercent() >= 0){
					int buffer = (int)(_player.getBufferPercent() * SEEKBAR_MAX);
					Log.v(TAG, "set buffer on seekbar -> " + buffer + " of " + SEEKBAR_MAX);
					_seekBar.setSecondaryProgress(buffer);

				}
			} else if (event == PlayerEvent.DATA){
				// DATA refreshes the texts from the player's current live info or broadcast.
				updateInformation();
			} else if (event == PlayerEvent.ERROR){
				if(ThreadUtilities.isMainThread() && FragmentUtilities.isAlive(this)){
					// Offline, only a no-network toast appears; with network, the error toast is
					// shown and the controls are replaced by the error text.
					if (!_hasNetwork) {
						Toast.makeText(SRApplication.getInstance(), getString(R.string.player_error_no_network), Toast.LENGTH_LONG).show();
					} else {
						Log.e(TAG, "FEL i mediespelare!");
						_errorToast.setText(getString(R.string.player_error_playing));
						_errorToast.show();
						setErrorState(getString(R.string.player_error_playing));
					}
				}
			}
		}


	}

	@Override
	public void connectionEstablished() {
		// Feeds the error decisions in onEvent and in the program-info callback.
		_hasNetwork = true;
	}

	@Override
	public void connectionLost() {
		_hasNetwork = false;
	}

	/**
	 * Adds a connection flag and a hardBind entry point, which onResume calls directly when the
	 * player is already running.
	 */
	abstract class SRPlayerConnection implements ServiceConnection {

		public abstract boolean isConnected();		
		public abstract void hardBind(PlayerFragment instance);
	}

}
