/*
 * Renders the details of one broadcast taken from the host activity's intent, and lists today's
 * broadcasts fetched asynchronously. The lifecycle order matters: onCreateView inflates and caches
 * the headers, onActivityCreated extracts the broadcast, fills the views and starts the today
 * fetch, and the onToday callback renders the list unless onPause cancelled it. Which sections
 * show depends on the current time against the start and stop times (live, upcoming or ended) and
 * on whether the league id is in SRSportSettings.LEAGUE_IDS. The reminder switch and the team
 * favourite toggles write to the alarm and team modules. Changing a favourite re-syncs the switch
 * without firing its listener.
 */
package se.sr.sport.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.Calendar;
import java.util.List;

import se.sr.android.models.LiveItem;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.utilities.DateUtil;
import se.sr.sport.view.adapter.BroadcastAdapter;

public class BroadcastFragment extends SRFragment {

   private static final String TAG = BroadcastFragment.class.getName();

   private View _mainView;
   private TextView _infoHeader;
   private TextView _reminderHeader;
   private TextView _teamsHeader;
   private TextView _readMoreHeader;
   private TextView _broadcastTitle;
   private TextView _broadcastDescription;
   private TextView _broadcastDuration;
   private View     _play, _moreFromSameProgram, _episodeVisit;
   private Button   _moreButton;
   private ToggleButton _homeCheck, _awayCheck;
   /**
    * Only created for upcoming broadcasts whose ID is not -1; otherwise it stays null, which both
    * the reminder listener and manualUpdateSwitchOnFavoriteChanged check before touching it.
    */
   private CompoundButton _reminderSwitch;

   private SRApplication _application;
   private Broadcast _broadcast;
   /**
    * Non-null while a today fetch is in flight. It is cleared by the callback or by onPause, so
    * onActivityCreated only starts a fetch when none is pending.
    */
   private APITask _todayTask;

   private Typeface _robotoBold;
   private Typeface _robotoRegular;
   /**
    * Set by onPause when it cancels the fetch, so a result that still arrives is not rendered into
    * a paused fragment.
    */
   private boolean _isAborted;
   private IResultListener<List<Broadcast>> onToday = new IResultListener<List<Broadcast>>() {
      @Override
      public void onResult(List<Broadcast> result) {
         // Cleared first so a later onActivityCreated can start a fresh fetch, even when this
         // result is ignored.
         _todayTask = null;
         if (!_isAborted) {
            showTodays(result);
         }
      }
   };

   /**
    * Forwards the user's switch state to the alarm module as a manual alarm for this broadcast.
    */
   private OnCheckedChangeListener onReminderCheckChangeListener = new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if (_reminderSwitch != null && _broadcast != null) {
            SRApplication.getInstance().alarmModule()
               .toggleManualAlarm(_broadcast, isChecked);
            Log.d(TAG, "Clicked reminderswitch");
         }
      }
   };
   /**
    * Shared by both team toggles; buttonView tells which team changed. If the matching team is
    * null, updatedTeamId stays 0 and favoriteTeams stays null, and these values still reach the
    * alarm code below.
    */
   private OnCheckedChangeListener onTeamChecked = new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         List<Team> favoriteTeams = null;
         int updatedTeamId = 0;
         if (buttonView.equals(_homeCheck)
            && _broadcast.getHomeTeam() != null) {
            updatedTeamId = _broadcast.getHomeTeam().getId();
            _broadcast.getHomeTeam().setIsFavorite(isChecked);
            favoriteTeams = SRApplication.getInstance().teamModule()
               .updateFavorite(_broadcast.getHomeTeam(), true);
         } else if (buttonView.equals(_awayCheck)
            && _broadcast.getAwayTeam() != null) {
            updatedTeamId = _broadcast.getAwayTeam().getId();
            _broadcast.getAwayTeam().setIsFavorite(isChecked);
            favoriteTeams = SRApplication.getInstance().teamModule()
               .updateFavorite(_broadcast.getAwayTeam(), true);
         }

         // Favourite changes only affect alarms when automatic reminders are on: checking passes
         // null to setScheduledReminder, and unchecking removes alarms for the team id given the
         // returned favourites.
         if (SRSportSettings.Reminders.automaticReminder()) {
            if (isChecked) {
               _application.alarmModule()
                  .getAlarmManagerProxy()
                  .setScheduledReminder(null);
            } else {
               _application.alarmModule().removeOffAlarmsFor(updatedTeamId,
                  favoriteTeams);
            }
            // An explicit-alarm flag with no alarm set is reset when a team becomes a favourite.
            // Example: specified=true and hasAlarm=false become both false, so the switch update
            // below takes its favourite branch.
            if (isChecked && _broadcast.isSpecifiedAlarm()
               && !_broadcast.hasAlarm()) {
               _broadcast.setSpecifiedAlarm(false);
               _broadcast.setHasAlarm(false);
            }
         
            manualUpdateSwitchOnFavoriteChanged();
         }
      }

   };

   /**
    * Derives the switch state: it is checked when an explicit alarm is set, or when there is no
    * explicit choice and the broadcast has a favourite team. Example: specified=true and
    * hasAlarm=false gives unchecked even with a favourite team.
    */
   private void manualUpdateSwitchOnFavoriteChanged() {
      // The reminder switch only exists for broadcasts that have not started yet
      if (_reminderSwitch == null) {
         return;
      }
      boolean isChecked = false;
      if (_broadcast.isSpecifiedAlarm() && _broadcast.hasAlarm()) {
         isChecked = true;
      } else if (_broadcast.hasFavorite() && !_broadcast.isSpecifiedAlarm()) {
         isChecked = true;
      }
      // Remove listener while we set this programmatically
      _reminderSwitch.setOnCheckedChangeListener(null);
      _reminderSwitch.setChecked(isChecked);
      // Reattach listener to communicate with user
      _reminderSwitch.setOnCheckedChangeListener(onReminderCheckChangeListener);
   }

   /**
    * Opens PlayerActivity with the broadcast's LiveItem serialized under its class-name key. The
    * listen row that carries this is only visible while the broadcast is live.
    */
   private OnClickListener onListenClicked = new OnClickListener() {
      @Override
      public void onClick(View view) {
         LiveItem item = _broadcast.getLiveItem();
         Intent intent = new Intent(getSherlockActivity(),
            PlayerActivity.class);
         Bundle bundle = new Bundle();
         bundle.putSerializable("se.sr.android.models.LiveItem", item);
         intent.putExtras(bundle);
         getSherlockActivity().startActivity(intent);
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      _robotoBold = FontFactory.getRobotoBoldFont(getSherlockActivity());
      _robotoRegular = FontFactory.getRobotoRegularFont(getSherlockActivity());
   }

   /**
    * Only inflates the layout and caches the four header views. The content is filled in
    * onActivityCreated, once the host activity's intent can be read.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

      _application = SRApplication.getInstance();

      _mainView = inflater.inflate(R.layout.broadcast_fragment, container,
         false);

      _infoHeader = (TextView) _mainView
         .findViewById(R.id.broadcast_general_information_header);
      _reminderHeader = (TextView) _mainView.findViewById(R.id.broadcast_reminder_header);
      _teamsHeader = (TextView) _mainView.findViewById(R.id.broadcast_teams_header);
      _readMoreHeader = (TextView) _mainView.findViewById(R.id.broadcast_read_more_header);
      
      return _mainView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // extractBroadcast throws when the extra key is absent, so the code below runs only when the
      // key exists.
      extractBroadcast(getSherlockActivity().getIntent().getExtras());

      // Reset before a new fetch may start, so its result will be shown.
      _isAborted = false;

      // _broadcast can still be null if the key exists with a null value; in that case the error
      // handler is called instead of rendering.
      if (_broadcast != null) {
         showBroadcast(_broadcast);
      } else {
         SRApplication.getInstance().handleError(getSherlockActivity(),
            "Broadcast is not populated");
      }

      if (_todayTask == null) {
         _todayTask = SRApplication.getInstance().broadcastModule().getToday(getSherlockActivity(), onToday);
      }
   }

   /**
    * Reads the broadcast under Broadcast.SERIALIZED_NAME and throws IllegalArgumentException when
    * the key is absent, rather than continuing with no broadcast.
    */
   public void extractBroadcast(Bundle extra) {
      if (extra.containsKey(Broadcast.SERIALIZED_NAME)) {
         _broadcast = (Broadcast) extra.getSerializable(Broadcast.SERIALIZED_NAME);
      } else {
         Log.w(TAG, "This should never happen, who opened this section without an episode?");
         throw new IllegalArgumentException("Tried to open BroadcastFragment without a broadcast in the extras");
      }

   }

   /**
    * The cast requires the host to be BroadcastActivity; any other host throws ClassCastException
    * here.
    */
   private void showBroadcast(Broadcast broadcast) {
   	((BroadcastActivity)getSherlockActivity()).setCurrentBroadcast(broadcast);
   	getSherlockActivity().setTitle(broadcast.getName());
   	
   	// Set Headers
   	/*** INFO HEADER ***/
   	_infoHeader.setText(DateUtil.toPrettyString(broadcast.getStartTime()));
   	/*** REMINDER AND DRAWBLES HEADER ***/
   	_reminderHeader.setText(getString(R.string.broadcast_reminder_header));
   	/*** TEAMS HEADER ***/
   	_teamsHeader.setText(getString(R.string.broadcast_team_header));
   	/*** READ MORE HEADER ***/
   	_readMoreHeader.setText(getString(R.string.broadcast_readmore_header));
   	
   	/*** GENERAL INFORMATION TITLE ***/
      TextView generalInformationTitle = (TextView) _mainView.findViewById(R.id.broadcast_general_information_title);
      generalInformationTitle.setText(broadcast.getName());
   	
      /*** GENERAL INFORMATION DESCRIPTION/RUBRIK ***/
   	TextView generalInformation = (TextView) _mainView.findViewById(R.id.broadcast_general_information_info);
   	generalInformation.setText(broadcast.getDescription());
   	
   	/*** LYSSNA DIREKT ***/
   	View listenContainer = _mainView.findViewById(R.id.broadcast_general_information_listen);
   	TextView listenText = (TextView)listenContainer.findViewById(R.id.label);
   	listenText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cell_direct_listening, 0, 0, 0);
   	listenText.setText(getString(R.string.broadcast_listen));
   	listenText.setOnClickListener(onListenClicked);
		
   	
   	/*** TID TILL SÄNDNINGEN - NEDRÄKNING / START / SLUT ***/
   	Calendar now = Calendar.getInstance();
   	// Both comparisons are strict, so a moment exactly equal to the start time is neither after
   	// nor before it and falls to the ended branch.
   	if (now.after(broadcast.getStartTime()) && now.before(broadcast.getStopTime())) { // LIVE
   		_mainView.findViewById(R.id.broadcast_reminder_header).setVisibility(View.GONE);
   		_mainView.findViewById(R.id.broadcast_reminder).setVisibility(View.GONE);
   		_infoHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.broadcast_icons_live, 0);
   	} else { // Aint living
   		/* Göm filen live division */
   		_mainView.findViewById(R.id.broadcast_general_information_listen_line).setVisibility(View.GONE);
   		_mainView.findViewById(R.id.broadcast_general_information_listen).setVisibility(View.GONE);
   		if (now.before(broadcast.getStartTime())) { // BEFORE
   			// A broadcast with ID -1 hides the reminder section, as the live case does, and never
   			// creates _reminderSwitch.
   			if(broadcast.getID() == -1) { // SPORTMIX
   				_mainView.findViewById(R.id.broadcast_reminder_header).setVisibility(View.GONE);
   	   		_mainView.findViewById(R.id.broadcast_reminder).setVisibility(View.GONE);
   			} else {// BROADCAST UTAN SPORMIX
   				View reminder = _mainView.findViewById(R.id.broadcast_reminder_text);
   		   	TextView reminderText = (TextView)reminder.findViewById(R.id.label);
   		   	reminderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cell_reminder, 0, 0, 0);
   		   	reminderText.setText(getString(R.string.broadcast_reminder_at_start));
   		   	_infoHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
   		   	LinearLayout reminderLayout = (LinearLayout) _mainView.findViewById(R.id.reminder_switch_wrap);
            // The switch is built in code per API level and appended to reminder_switch_wrap. This
            // assignment is what makes _reminderSwitch non-null.
            _reminderSwitch = getSwitcher();
            reminderLayout.addView(_reminderSwitch);
   		   	// An explicit alarm choice wins. Otherwise the switch follows whether a favourite team
   		   	// plays, but only when automatic reminders are enabled. Example: not specified,
   		   	// automatic on, hasFavorite true gives checked.
   		   	boolean hasAlarm = false;
   		      if (broadcast.isSpecifiedAlarm()) {
   		         hasAlarm = broadcast.hasAlarm();
   		      } else {
   		         if (SRSportSettings.Reminders.automaticReminder()) {
   		            hasAlarm = broadcast.hasFavorite();
   		         }
   		      }
   		      _reminderSwitch.setChecked(hasAlarm);
   		      // The listener is attached after setChecked, so setting the initial state does not
   		      // call toggleManualAlarm.
   		      _reminderSwitch.setOnCheckedChangeListener(onReminderCheckChangeListener);
   			}
   		} else { // SLUT
   			_mainView.findViewById(R.id.broadcast_reminder_header).setVisibility(View.GONE);
   	   	_mainView.findViewById(R.id.broadcast_reminder).setVisibility(View.GONE);
   	   	_infoHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.broadcast_icons_end, 0);
   		}
   	}

   	/** LÄS MER **/
   	boolean leagueIDFound = (SRSportSettings.LEAGUE_IDS.indexOf(broadcast.getLeagueId()) > -1) ? true : false;
   	View readMoreContainer = _mainView.findViewById(R.id.broadcast_read_more_link);
   	TextView readMoreText = (TextView)readMoreContainer.findViewById(R.id.label);
   	readMoreText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cell_go, 0, 0, 0);
   	
   	readMoreText.setText(getString(R.string.broadcast_statistics_preword) + " " + broadcast.getLeague());
   	
   	// Opens the statistics URL from resources with ACTION_VIEW; the URL does not depend on the
   	// broadcast's league.
   	readMoreContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
		   		try {
		   			String url = getString(R.string.visit_webpage_statistics_url);
		   			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		   			getSherlockActivity().startActivity(i);
		   		} catch (java.lang.Error e) {
		   			Log.d(TAG, "Could not parse uri read more url for broadcast " + _broadcast.getID());
		   		}
				}
			});

   	/** DINA LAG **/
   	if (broadcast.getHomeTeam() != null && broadcast.getAwayTeam() != null && leagueIDFound) {
   		View teamContainer = _mainView.findViewById(R.id.broadcast_teams);
   		
   		// Home
   		View teamHome = teamContainer.findViewById(R.id.broadcast_teams_home);
   		TextView homeTeamName = (TextView)teamHome.findViewById(R.id.team_name);
   		homeTeamName.setText(broadcast.getHomeTeam().getName());
   		homeTeamName.setTextColor(getResources().getColor(R.color.white_generic));
   		_homeCheck = (ToggleButton)teamHome.findViewById(R.id.favorite_toggle_button);
   		// Initial state is set before the listener is attached, so rendering does not trigger
   		// onTeamChecked or any favourite update.
   		_homeCheck.setChecked(broadcast.getHomeTeam().isFavorite());
   		_homeCheck.setOnCheckedChangeListener(onTeamChecked);

   		// Away
   		View teamAway = teamContainer.findViewById(R.id.broadcast_teams_away);
   		TextView awayTeamName = (TextView)teamAway.findViewById(R.id.team_name);
   		awayTeamName.setText(broadcast.getAwayTeam().getName());
   		awayTeamName.setTextColor(getResources().getColor(R.color.white_generic));

   		_awayCheck = (ToggleButton) teamAway.findViewById(R.id.favorite_toggle_button);
   		_awayCheck.setChecked(broadcast.getAwayTeam().isFavorite());
   		_awayCheck.setOnCheckedChangeListener(onTeamChecked);
   	} else {
   		_mainView.findViewById(R.id.broadcast_teams).setVisibility(View.GONE);
   		_mainView.findViewById(R.id.broadcast_teams_header).setVisibility(View.GONE);
   	}
   	
   	// the league is not one of ours, so remove readmore
   	if(!leagueIDFound) {
   		_mainView.findViewById(R.id.broadcast_read_more).setVisibility(View.GONE);
   		_mainView.findViewById(R.id.broadcast_read_more_header).setVisibility(View.GONE);

   	}
   	
   }
   
   /**
    * Returns a Switch with on/off labels on API 14 and later, and a bold CheckBox below that. Both
    * are CompoundButtons, so the same listener and setChecked code works on either.
    */
   private CompoundButton getSwitcher() {
   	CompoundButton switchButton;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
       	Switch switchUI = new Switch(getSherlockActivity());
       	switchButton = switchUI;
          switchUI.setTextOn(getString(R.string.settings_on));
          switchUI.setTextOff(getString(R.string.settings_off));
      } else {
      	CheckBox switchUI = new CheckBox(getSherlockActivity());
      	switchButton = switchUI;
         switchUI.setTypeface(FontFactory.getRobotoBoldFont(this.getSherlockActivity()));
      }
      return switchButton;
	}

	/**
	 * Cancels an in-flight today fetch, flags it aborted so onToday ignores a late result, and
	 * nulls the task so a later onActivityCreated starts a new one.
	 */
	@Override
   public void onPause() {
      super.onPause();
      this._isAborted = false;
      if (this._todayTask != null) {
         this._isAborted = true;
         this._todayTask.cancel(true);
         this._todayTask = null;
      }
   }

   /**
    * Builds rows through BroadcastAdapter without separators, calling getView per index and adding
    * each view to a plain LinearLayout. The container is cleared first, so a repeated result
    * replaces the rows. A null or empty result hides the whole wrapper.
    */
   private void showTodays(List<Broadcast> result) {
      LinearLayout broadcastsContainer = (LinearLayout) _mainView.findViewById(R.id.broadcast_todays_container);
      LinearLayout broadcastsWrapper = (LinearLayout) _mainView.findViewById(R.id.broadcast_todays_wrap);
      if (result != null && result.size() != 0) {
         ((TextView)_mainView.findViewById(R.id.broadcast_today_header)).setText(R.string.todays_broadcasts);
         BroadcastAdapter adapter = new BroadcastAdapter(getSherlockActivity(), R.layout.broadcast_item, R.layout.sport_list_separator);
         adapter.setUseSeparators(false);
         adapter.update(result);
         broadcastsContainer.removeAllViews();
         for (int i = 0; i < adapter.getCount(); ++i) {
            View v = adapter.getView(i, null, null);
            broadcastsContainer.addView(v);
         }
         broadcastsWrapper.setVisibility(View.VISIBLE);
      } else {
         Log.d(TAG, "Got null or empty result for 'todays broadcasts'.");
         broadcastsWrapper.setVisibility(View.GONE);
      }
   }
   
}
