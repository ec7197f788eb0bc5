/*
 * Shows the favorites tab as one ListView whose header holds two toggles: GAMES lists broadcasts
 * for the favorite teams page by page behind a load-more footer, and TEAMS lists the favorite
 * teams behind a footer that opens a chooser dialog. Lifecycle and tab callbacks go through
 * resumeRunning, which either fetches or calls refreshView. A fetch starts one APITask at a time,
 * and its listener hands the page to updateBroadcasts and then updateGames. _currentAdapter
 * records which adapter the list holds, so an update either swaps adapters or only notifies.
 * _abortedTasks, set when a pending request is cancelled, makes the next resume fetch again.
 */
package se.sr.sport;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.ArrayList;
import java.util.List;

import se.sr.android.data.Array;
import se.sr.sport.core.Updater;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.view.actionbar.SRTabFragment;
import se.sr.sport.view.adapter.BroadcastAdapter;
import se.sr.sport.view.adapter.TeamAdapter;
import se.sr.sport.view.component.ChooseFavoriteDialog;

public class FavoriteFragment extends SRTabFragment implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Created anew on each manage-favorites click; onFavoritesUpdated reads the chosen teams from
	 * it.
	 */
	private ChooseFavoriteDialog _dialog;
	private static final String	TAG	= FavoriteFragment.class.getName();
	
	private static final String GAMES_TAG = TAG + ".games";
	private static final String TEAMS_TAG = TAG + ".teams";
	
	/**
	 * Either _teamsAdapter, _broadcastAdapter or null; comparing it with equals decides between
	 * setAdapter and notifyDataSetChanged.
	 */
	private Object _currentAdapter;

	private SherlockFragmentActivity _activity;

	private Context _context;

	private ListView _list;

	/**
	 * Non-null while a broadcast request is pending, so fetchData never starts a second one.
	 */
	private APITask _broadcastTask;

	private BroadcastAdapter _broadcastAdapter;
	
	private enum FavoriteState {
		GAMES, TEAMS;
	}

	private FavoriteState _state;

	private View _headerView;

	private View _footerGamesView;
	
	private View _footerTeamsView;

	private LayoutInflater _inflater;

	private ToggleButton _tabGames;

	private ToggleButton _tabTeams;

	private View _mainView;

	private TeamAdapter _teamsAdapter;

	/**
	 * Refreshed from the team module by showFavorites and fetchData; updateGames uses it to choose
	 * how the footer looks.
	 */
	private int _favoriteCount = 0;
	/**
	 * True until updateGames or updateTeams first sets an adapter; while true, fetchData shows the
	 * loading dialog and resumeRunning always fetches.
	 */
	private boolean _isFirst = true;

	private boolean _abortedTasks;
	
	/**
	 * One-based page number sent with the next request; refreshView resets it to 1 when it
	 * refetches.
	 */
	private int _page = 1;
	private boolean _hasMore = true;
	
	/**
	 * Clearing _broadcastTask lets fetchData start the next request. _page advances when a page is
	 * shown, so the next load-more click asks for the following page.
	 */
	private final IResultListener<List<Broadcast>> onBroadcastListener = new IResultListener<List<Broadcast>>() {
		@Override
		public void onResult(List<Broadcast> result) {
			_broadcastTask = null;
			updateBroadcasts(result);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = getSherlockActivity().getApplicationContext();
		_activity = getSherlockActivity();
		_state = FavoriteState.GAMES;
		_currentAdapter = null;
		Log.d(TAG, "onCreate");
		_page = 1;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The layout root is used directly as the list, so main_favorite_fragment must inflate to
		// a ListView or the cast throws.
		_mainView = inflater.inflate(R.layout.main_favorite_fragment, container, false);
		_inflater = inflater;
		_list = (ListView) _mainView;
		_footerGamesView = _inflater.inflate(R.layout.load_more_item, null);
		_footerTeamsView = _inflater.inflate(R.layout.add_favorite_item, null);
		_headerView = _inflater.inflate(R.layout.favorite_tab_header, null);
		
		_footerGamesView.setOnClickListener(_onLoadMoreListener);
		// Header and footer are added before any adapter is set; on older Android versions
		// ListView accepts them only before setAdapter.
		_list.addFooterView(_footerGamesView);
		_list.addHeaderView(_headerView);

		_tabGames = (ToggleButton) _headerView.findViewById(R.id.games_button);
		_tabTeams = (ToggleButton) _headerView.findViewById(R.id.teams_button);
		
		// Do not show footer by default.
		_footerGamesView.setVisibility(View.GONE);
		_footerTeamsView.setVisibility(View.GONE);
		
		_footerTeamsView.findViewById(R.id.manage_favorites_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				_dialog = new ChooseFavoriteDialog(getSherlockActivity(), onFavoritesUpdated);
				_dialog.show();
			}
		});
		
		// Both toggles report to onCheckedChanged.
		_tabTeams.setOnCheckedChangeListener(this);
		_tabGames.setOnCheckedChangeListener(this);
		return _mainView;
	}

	private void showFavorites() {
		final List<Team> favorites = ((SRApplication)getSherlockActivity().getApplication()).teamModule().getFavoriteTeams();
		_favoriteCount = favorites.size();
		updateTeams(favorites);
	}

	private final OnClickListener	_onLoadMoreListener	= new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Once _hasMore is false, clicks on the footer do nothing.
			if(_hasMore) {
				// Notify the user that we are loading data...
				TextView txt = (TextView) _footerGamesView.findViewById(R.id.load_more_text);
				txt.setText(getSherlockActivity().getString(R.string.load_more_loading));
							
				fetchData();
			}
		}
	};
	
	/**
	 * With zero favorites no request is made; updateGames then gets an empty list and, since
	 * _favoriteCount is 0, hides the footer and clears _hasMore. While a request is pending, a
	 * further call can only show the loading dialog.
	 */
	private void fetchData() {
		final List<Team> favorites = ((SRApplication)getSherlockActivity().getApplication()).teamModule().getFavoriteTeams();
		_favoriteCount = favorites.size();
		
		if(favorites.size() > 0) {
			
			if(_isFirst) {
				showLoadingDialog();
			}
			if (_broadcastTask == null) {
				_broadcastTask = SRApplication.
						getInstance().broadcastModule().getBroadcastsForFavorites(getSherlockActivity(), onBroadcastListener, _page);
			} 
		 } else {
			 updateGames(new ArrayList<Broadcast>());
		}
	}
	
	/**
	 * Results arriving after an abort, null results and any result in TEAMS state are dropped
	 * without advancing _page.
	 */
	private void updateBroadcasts(List<Broadcast> result) {
		if(_abortedTasks) {
			Log.w(TAG, "Data came but was aborted: _abortedTasks -> " + _abortedTasks);
		} else if(result == null) {
			Log.w(TAG, "Got no result from updateBroadcats");
		} else {
			// In GAMES state an empty page still goes to updateGames and hides the footer, as
			// there are no more pages. A non-empty page is applied only if its first element is
			// exactly a Broadcast.
			if(result.size() == 0 && _state == FavoriteState.GAMES) {
				_hasMore = false;
				updateGames(new Array<Broadcast>(new Broadcast[0]));
			} else if(_state == FavoriteState.GAMES && result.get(0).getClass() == Broadcast.class) {
				_page++;
				updateGames(result);
			}
		}
	}

	/**
	 * The team footer is made visible whenever teams are shown, even with no favorites, so the
	 * chooser can still be opened.
	 */
	private void updateTeams(final List<Team> teamResult) {
		if (_teamsAdapter == null) {
			_teamsAdapter = new TeamAdapter(getSherlockActivity(), R.layout.team_list_item, R.layout.sport_list_separator);
		}
		_footerTeamsView.setVisibility(View.VISIBLE);
		_teamsAdapter.update(teamResult);

		// The first time an adapter is set, _isFirst clears and the loading dialog is hidden;
		// later updates to the same adapter only notify.
		if (_currentAdapter == null || !_currentAdapter.equals(_teamsAdapter)) {
			_isFirst = false;
			hideLoadingDialog();
			_list.setAdapter(_teamsAdapter);
		} else {
			_teamsAdapter.notifyDataSetChanged();
		}
		
		_currentAdapter = _teamsAdapter;
	}

	/**
	 * Takes a page of broadcasts, or an empty list meaning "show what is already loaded", and sets
	 * footer state, adapter contents and the list's adapter.
	 */
	private void updateGames(List<Broadcast> broadcastResult) {
		
		if(_favoriteCount > 0) { 
			// A full page is 25 rows. 25 rows keep "load more" visible; 12 rows hide it. If the
			// last page has exactly 25, the next click returns 0 and hides it. An empty list
			// redisplays what is shown and keeps the footer as it was.
			if(broadcastResult.size() > 0) {
				_hasMore = broadcastResult.size() == SRSportSettings.BROADCAST_PAGE_SIZE;
			}
			// INVISIBLE keeps the footer's space in the list, unlike GONE.
			int loadMoreButtonVisible = View.INVISIBLE;
			if(_hasMore) {
				loadMoreButtonVisible = View.VISIBLE;
			} 
			_footerGamesView.setVisibility(loadMoreButtonVisible);
			TextView txt = (TextView) _footerGamesView.findViewById(R.id.load_more_text);
			txt.setText(getSherlockActivity().getString(R.string.load_more));
		} else {
			_hasMore = false;
			_footerGamesView.setVisibility(View.INVISIBLE);
		}
		
		if(_broadcastAdapter == null) {
			_broadcastAdapter = new BroadcastAdapter(_activity, R.layout.broadcast_item, 
					R.layout.sport_list_separator);
		}
		
		// When Updater.shouldUpdate is true for GAMES_TAG, a new empty adapter replaces the old
		// one, dropping earlier pages, and setUpdated is called for the same key; the new adapter
		// then differs from _currentAdapter, so it is set on the list below.
		if(Updater.shouldUpdate(GAMES_TAG, Updater.FAVORITE)) {
			_broadcastAdapter = new BroadcastAdapter(_activity, R.layout.broadcast_item, 
					R.layout.sport_list_separator);
			Updater.setUpdated(GAMES_TAG, Updater.FAVORITE);
		}
		// An empty list adds nothing, so the adapter keeps its rows.
		if(broadcastResult.size() > 0) {
			_broadcastAdapter.update(broadcastResult);
		}

		if (_currentAdapter == null || !_currentAdapter.equals(_broadcastAdapter)) {
			_isFirst = false;
			hideLoadingDialog();
			_list.setAdapter(_broadcastAdapter);
		} else {
			_broadcastAdapter.notifyDataSetChanged();
		}
		
		_currentAdapter = _broadcastAdapter;
	}

	/**
	 * Leaving the tab cancels a pending request the same way onPause does.
	 */
	@Override public void onFragmentTabUnselected() {
		Log.d(TAG, "onFragmentTabUnselected");
		abortRunning();
	}

	@Override public void onFragmentTabReselected() {
		Log.d(TAG, "onFragmentTabReselected");
		resumeRunning();

	}

	@Override public void onPause() {
		super.onPause();
		abortRunning();
	}

	@Override public void onResume() {
		super.onResume();
		resumeRunning();
	}

	/**
	 * Reload tasks if they have been aborted
	 */
	private void resumeRunning() {
		// Refetches when a request was cancelled or nothing has been shown yet; otherwise only
		// refreshes the current tab.
		if(_abortedTasks || _isFirst) {
			Log.d(TAG, "Reload tasks to populate view!");
			_abortedTasks = false;
			fetchData();
		} else {
			refreshView();
		}
	}

	/**
	 * _abortedTasks ends true only if a pending request was cancelled here; with nothing pending
	 * it is reset to false.
	 */
	private void abortRunning() {
		_abortedTasks = false;
		if(_broadcastTask != null) {
			_abortedTasks = true;
			_broadcastTask.cancel(true);
			_broadcastTask = null;
		}
		Log.d(TAG, "_abortedTasks: " + _abortedTasks);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Only a toggle turning on is handled, so the setChecked(false) calls below re-enter this
		// method and are ignored. The checked toggle is made unclickable so a tap cannot uncheck
		// it.
		if(isChecked) {
			_footerGamesView.setVisibility(View.GONE);
			_footerTeamsView.setVisibility(View.GONE);
			if (compoundButton.equals(_tabGames)) {
				_tabGames.setChecked(true);
				_tabGames.setClickable(false);
				
				_tabTeams.setChecked(false);
				_tabTeams.setClickable(true);
				
				switchToGames();
			} else {
				_tabGames.setChecked(false);
				_tabGames.setClickable(true);
				
				_tabTeams.setChecked(true);
				_tabTeams.setClickable(false);
				
				switchToTeams();
			}
		}
	}

	private void switchToGames() {
		Log.d(TAG, "switchToGames");
		// The adapter is detached before footers are swapped; _currentAdapter still names the old
		// one, so the next update calls setAdapter.
		_list.setAdapter(null);
		
		_list.removeFooterView(_footerTeamsView);
		_list.addFooterView(_footerGamesView);
		
		_state = FavoriteState.GAMES;
		if(_broadcastAdapter == null || _broadcastAdapter.getCount() > 0) {
			showLoadingDialog();
		}
		refreshView();
	}
	
	/**
	 * On the games tab, refetches from page 1 when Updater.shouldUpdate is true for GAMES_TAG,
	 * else redisplays through an empty list; on the teams tab both branches call showFavorites.
	 */
	private void refreshView() {
		if(_tabGames.isChecked()) {
			if(Updater.shouldUpdate(GAMES_TAG, Updater.FAVORITE)) {
				_page = 1;
				fetchData();
			} else {
				updateGames(new ArrayList<Broadcast>());
			}
		} else {
			if(Updater.shouldUpdate(TEAMS_TAG, Updater.FAVORITE)) {
				showFavorites();
			} else {
				showFavorites();
			}
		}
	}

	private void switchToTeams() {
		Log.d(TAG, "switchToTeams");
		_list.setAdapter(null);
		_list.removeFooterView(_footerGamesView);
		_list.addFooterView(_footerTeamsView);
				
		_state = FavoriteState.TEAMS;
		
		if(_teamsAdapter == null || _teamsAdapter.getCount() > 0) {
			showLoadingDialog();
		}
		showFavorites();
	}
	
	/**
	 * Passed to each ChooseFavoriteDialog as its click callback. With a non-empty selection it
	 * clears the scheduled reminder, stores the new favorites and reloads the team list; the
	 * dialog is cancelled whether or not anything changed.
	 */
	private final OnClickListener onFavoritesUpdated = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (_dialog != null) {
				final List<Team> updated = _dialog.updatedTeams();

				if (updated.size() > 0) {
					Log.d(TAG, "Update teams: " + updated.toString());

					showLoadingDialog(getString(R.string.favorite_updating_teams_and_notifications));
					SRApplication.getInstance().alarmModule().getAlarmManagerProxy()
							.setScheduledReminder(null);
					SRApplication.getInstance().teamModule().updateFavorites(updated);
					hideLoadingDialog();
					showFavorites();
				}

				_dialog.cancel();
			}
		}
	};
	
}
