/*
 * Shows a dialog with two tabs, each listing the teams of one league and loaded when its tab
 * opens. A tab change cancels any running fetch and starts one for the first or second league ID
 * in the settings. The result callback fills the adapter of whichever tab is current at that
 * moment. The caller supplies the button listener and can read the changed teams of both tabs from
 * updatedTeams. Stopping the dialog cancels a pending fetch.
 */
package se.sr.sport.view.component;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.ArrayList;
import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.models.Team;
import se.sr.sport.view.adapter.FavoriteAdapter;

public class ChooseFavoriteDialog extends Dialog implements TabHost.OnTabChangeListener, IResultListener<List<Team>> {

	private static final String TAG = ChooseFavoriteDialog.class.getName();

	private boolean _modified;

	private FavoriteAdapter _allsvenskanAdapter;
	private FavoriteAdapter _elitseriesAdapter;

	private TabHost.TabSpec _allsvenskanSpec;
	private TabHost.TabSpec _elitseriesSpec;
	/**
	 * Decides which adapter receives the next fetch result.
	 */
	private TabHost.TabSpec _currentTab;

	private Button _updateButton;

	private ListView _contentOne;
	private ListView _contentTwo;

	private Context _context;

	/**
	 * The pending team fetch, or null when none is running.
	 */
	private APITask _task;

	public ChooseFavoriteDialog(Context context, View.OnClickListener clickListener) {
		super(context, R.style.Theme_SR_Light_Dialog);
		_context = context;

		// The title feature must be requested before the content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_choose_favorite);

		_modified = false;

		_updateButton = (Button) findViewById(R.id.choose_favorite_button);
		_updateButton.setOnClickListener(clickListener);

		TabHost host = (TabHost) findViewById(R.id.choose_favorite_tabhost);
		host.setup();

		/** Populating first tab */
		_allsvenskanSpec = host.newTabSpec("tab1");
		_allsvenskanSpec.setIndicator(getString(R.string.favorite_dialog_tab_allsvenskan));
		_allsvenskanSpec.setContent(R.id.allsvenskanView);
		_contentOne = (ListView) findViewById(R.id.allsvenskanView);
		_allsvenskanAdapter = new FavoriteAdapter(_context, R.layout.team_list_item);
		// Each adapter starts with an empty list, so the tab is empty until its fetch returns.
		_allsvenskanAdapter.update(new ArrayList<Team>());
		_contentOne.setAdapter(_allsvenskanAdapter);

		/** Populating second tab */
		_elitseriesSpec = host.newTabSpec("tab2");
		_elitseriesSpec.setIndicator(getString(R.string.favorite_dialog_tab_elitserien));
		_elitseriesSpec.setContent(R.id.eliteSeriesView);
		_contentTwo = (ListView) findViewById(R.id.eliteSeriesView);
		_elitseriesAdapter = new FavoriteAdapter(_context, R.layout.team_list_item);
		_elitseriesAdapter.update(new ArrayList<Team>());
		_contentTwo.setAdapter(_elitseriesAdapter);

		/** Add tabs to the TabHost to display. */
		host.addTab(_allsvenskanSpec);
		host.addTab(_elitseriesSpec);

		// The listener is registered after the tabs are added, so the initial tab selection does
		// not invoke it.
		host.setOnTabChangedListener(this);

		_currentTab = _allsvenskanSpec;

		TabWidget tabWidget = host.getTabWidget();
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			tabWidget.getChildTabViewAt(i).setBackgroundResource(R.drawable.tabbar_tab);
		}
		
		// Loads the first tab's teams explicitly, because the listener was not called for the
		// initial selection.
		onTabChanged("tab1");
	}

	/**
	 * Collects changes from the second tab first, then from the first tab; nothing is
	 * deduplicated.
	 */
	public List<Team> updatedTeams() {
		List<Team> ret = new ArrayList<Team>();
		ret.addAll(_elitseriesAdapter.getUpdatedTeams());
		ret.addAll(_allsvenskanAdapter.getUpdatedTeams());
		
		Log.d(TAG, "Updated: " + ret.size());
		
		return ret;
	}

	@Override
	public void onTabChanged(String tabId) {

		/** Handles tab changes. */

		// The other tab's fetch is cancelled, so its teams never reach this tab's list.
		if (_task != null) {
			_task.cancel(true);
		}

		// Any tab ID other than the first tab's tag is treated as the second tab.
		if (_allsvenskanSpec.getTag().equals(tabId)) {
			/** First tab */
			Log.d(TAG, "Open allsvenskan");
			_currentTab = _allsvenskanSpec;
			_task = SRApplication.getInstance().teamModule()
					.getTeamsForLeague(_context, this, SRSportSettings.LEAGUE_IDS.get(0));

		} else {
			/** Second tab */

			Log.d(TAG, "Open elitseries");
			_currentTab = _elitseriesSpec;
			_task = SRApplication.getInstance().teamModule()
					.getTeamsForLeague(_context, this, SRSportSettings.LEAGUE_IDS.get(1));
		}
	}

	@Override
	public void onResult(List<Team> result) {
		
		// Cleared so that a later tab change or onStop does not cancel a fetch that has already
		// finished.
		_task = null;
		
		if (_currentTab.equals(_allsvenskanSpec)) {
			_allsvenskanAdapter.update(result);
			_allsvenskanAdapter.notifyDataSetChanged();

		} else if (_currentTab.equals(_elitseriesSpec)) {
			_elitseriesAdapter.update(result);
			_elitseriesAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if(_task != null) {
			_task.cancel(true);
			_task = null;
		}
	}
	
	private String getString(int resid) {
		return getContext().getString(resid);
	}
}
