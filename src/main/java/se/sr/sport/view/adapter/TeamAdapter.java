package se.sr.sport.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Team;
import se.sr.sport.view.component.TeamBuilder;
import se.sr.sport.view.component.TeamListItem;

/**
 * Adapter for handling teams
 */
public class TeamAdapter extends BaseAdapter {

	private final static String TAG = TeamAdapter.class.getName();
	private Context _context;

	/**
	 * Null until the first update(), while _items is already empty, so the list shows nothing
	 * before then.
	 */
	private List<Team> _teams;

	/**
	 * This list contains the data structure of the list containing headers from
	 * leagues and elements from teams.
	 */
	private List<TeamListItem> _items;
	private List<String> _separators;

	private LayoutInflater _inflater;

	private int _teamLayoutResourceId;
	private int _separatorResourceID;

	/** The different types in the list and their number. */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	/**
	 * 
	 * TeamAdapter to provide a list of teams and separator objects.
	 * 
	 * @param context
	 *            The Context the adapter is to be used within.
	 * @param teamLayoutResourceId
	 *            The ID of the layout to use when instantiating team views.
	 * @param separatorResourceID
	 *            The ID of the layout to use when instantiating separator views.
	 */
	public TeamAdapter(Context context, int teamLayoutResourceId, int separatorResourceID) {
		super();

		_context = context;
		_teamLayoutResourceId = teamLayoutResourceId;
		_separatorResourceID = separatorResourceID;

		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = new ArrayList<>();
		_separators = new ArrayList<>();
	}

	/**
	 * Populate the list of items in a correct order with a unique index for type.
	 */
	private void populateItems() {
		// Teams must arrive grouped by league, because a header is added whenever the league ID
		// changes. Teams in leagues 1, 1, 2 give: header 0, team 0, team 1, header 1, team 2. A
		// league that shows up in two separate runs gets two headers. The start value -1 assumes
		// no league uses that ID.
		int lastLeagueID = -1;
		int teamIndex = 0;
		int separatorIndex = 0;
		_items.clear();
		_separators.clear();
		for (Team team : _teams) {
			if (lastLeagueID != team.getLeagueId()) {
				_items.add(new TeamListItem(TYPE_SEPARATOR, separatorIndex));
				_separators.add(team.getLeague());
				lastLeagueID = team.getLeagueId();
				separatorIndex++;
			}
			_items.add(new TeamListItem(TYPE_ITEM, teamIndex));
			teamIndex++;
		}
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Clamp out of range requests to the last item
		position = position >= _items.size() ? _items.size() - 1 : position;

		boolean forceRecycle = false;
		TeamListItem item = _items.get(position);
		// Validate so we can reuse the correct sort of view
		switch (item.getType()) {
		case TYPE_ITEM:
			if(convertView != null) {
				forceRecycle = !convertView.getTag().getClass().equals(TeamHolder.class);
			}
			convertView = getTeamView(item.getIndex(), convertView, parent, forceRecycle);
			break;
		case TYPE_SEPARATOR:
			if(convertView != null) {
				forceRecycle = !convertView.getTag().getClass().equals(SeparatorHolder.class);
			}
			convertView = getSeparatorView(item.getIndex(), convertView, parent, forceRecycle);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Returns a proper view for a team item at position.
	 * 
	 * @param position
	 *            The index of the team whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible.
	 * @param parent
	 *            The parent that this view will eventually be attached to.
	 * @param forceRecycle
	 *            Whether a new view must be inflated instead of reusing convertView.
	 * @return A {@link View} corresponding to the data at position.
	 */
	private View getTeamView(int position, View convertView, ViewGroup parent, boolean forceRecycle) {
		TeamHolder holder = null;

		if (convertView == null || forceRecycle) {
			convertView = _inflater.inflate(_teamLayoutResourceId, parent, false);
			holder = new TeamHolder(_context, convertView);
			convertView.setTag(holder);
		} else {
			holder = (TeamHolder) convertView.getTag();
		}

		// position here is the team index from the list item, not the row position.
		Team team = _teams.get(position);
		holder.setTeam(team, position);
		return convertView;
	}

	/**
	 * Returns a proper view for a separator item at position.
	 * 
	 * @param position
	 *            The index of the separator whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible.
	 * @param parent
	 *            The parent that this view will eventually be attached to.
	 * @param forceRecycle
	 *            Whether a new view must be inflated instead of reusing convertView.
	 * @return A {@link View} corresponding to the data at position.
	 */
	private View getSeparatorView(int position, View convertView, ViewGroup parent, boolean forceRecycle) {
		SeparatorHolder holder = null;

		if (convertView == null || forceRecycle) {
			holder = new SeparatorHolder();
			convertView = _inflater.inflate(_separatorResourceID, parent, false);
			convertView.setTag(holder);
		}
		// The header text is set on every call, so a reused header view needs no holder state.
		TextView v = (TextView) convertView.findViewById(R.id.list_separator);
		v.setText(_separators.get(position));
		return convertView;
	}

	/**
	 * Specify a new data set for the list adapter.
	 * 
	 * @param teams
	 *            The new data set to be used.
	 */
	public void update(List<Team> teams) {
		if (_teams == null) {
			_teams = new ArrayList<Team>();
		}
		// The teams are copied into the adapter's own list, so later changes to the caller's list
		// have no effect. update() does not notify observers by itself.
		_teams.clear();
		_teams.addAll(teams);
		populateItems();
	}

	private class TeamHolder {

		private Team _team;
		private Context _context;
		private View _view;
		private int _position;

		public TeamHolder(Context context, View view) {
			_context = context;
			_view = view;
		}

		/**
		 * Specify the team shown by this view.
		 * 
		 * @param team
		 *            The team to show.
		 * @param position
		 *            The current position of the view.
		 */
		public void setTeam(Team team, int position) {
			_team = team;
			_position = position;

			TeamBuilder builder = new TeamBuilder();
			builder.buildView(_view, _team, position, _context, onFavoriteChange);
		}

		/**
		 * This is the listener handling the favorite state of a team.
		 */
		private CompoundButton.OnCheckedChangeListener onFavoriteChange = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_team.setIsFavorite(isChecked);

				// Update list with current status of favorite
				update( SRApplication.getInstance().teamModule().updateFavorite(_team, true) );

				notifyDataSetChanged();
			}
		};

	}

	private class SeparatorHolder {

		private int _position;

		public void setData(int data) {
			_position = data;
		}
	}
}
