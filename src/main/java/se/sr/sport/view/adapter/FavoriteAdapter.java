/*
 * Lists teams, each with a favorite toggle, and records which teams the user has toggled. update
 * replaces the team list and rebuilds one row item per team. getView binds each row through a
 * TeamHolder, which passes its change listener to TeamBuilder. Each check change flips the team's
 * membership in _updatedTeams and sets its favorite flag, so a team toggled twice drops out again.
 * getUpdatedTeams hands that list to the caller.
 */
package se.sr.sport.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import se.sr.sport.models.Team;
import se.sr.sport.view.component.TeamBuilder;
import se.sr.sport.view.component.TeamListItem;

public class FavoriteAdapter extends BaseAdapter {
    private static final String TAG                     = TeamAdapter.class.getName();
    /**
     * Rows are only ever given TYPE_ITEM.
     */
    private static final int TYPE_ITEM      = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    private Context              _context;
    private int                  _teamLayoutResourceId;
    private List<Team>           _teams;
    private List<TeamListItem>   _items;
    private LayoutInflater       _inflater;
    /**
     * Teams whose favorite state was toggled an odd number of times.
     */
    private List<Team>           _updatedTeams;

    public FavoriteAdapter(Context context, int layoutResourceID) {
        this._context = context;
        this._teamLayoutResourceId = layoutResourceID;

        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _items = new ArrayList<TeamListItem>();
        _updatedTeams = new ArrayList<Team>();
    }


    /**
     * Adds one item per team, holding the index i into _teams.
     */
    private void populateItems() {
        _items.clear();

        for (int i = 0; i < _teams.size(); i++) {
            _items.add(new TeamListItem(TYPE_ITEM, i));
        }

    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int i) {
        return _items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Judged from the row list, so it is true before the first update.
     */
    public boolean isEmpty() {
        return _items == null || _items.size() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position is clamped to the last row.
        if (position >= _items.size()) {
            position = _items.size() - 1;
        }
        TeamListItem item = _items.get(position);
        // getNew is always false, so any recycled view is reused with the TeamHolder in its tag.
        return getTeamView(item.getIndex(), convertView, parent, false);
    }

    private View getTeamView(int position, View convertView, ViewGroup parent, boolean getNew) {
        TeamHolder teamHolder;

        if (null != convertView && !getNew) {
            teamHolder = (TeamHolder) convertView.getTag();
        }
        else {
            convertView = _inflater.inflate(_teamLayoutResourceId, parent, false);
            teamHolder = new TeamHolder(_context, convertView);
            convertView.setTag(teamHolder);
        }

        Team team = _teams.get(position);
        teamHolder.setTeam(team, position);
        return convertView;
    }

    public List<Team> getUpdatedTeams() {
        if (_updatedTeams == null) {
            _updatedTeams = new ArrayList<Team>();
        }
        return _updatedTeams;
    }

    /**
     * Copies the teams into the adapter's own list instead of keeping the caller's. The view is
     * not notified.
     */
    public void update(List<Team> teams) {
        if (_teams == null) {
            _teams = new ArrayList<Team>();
        }
        _teams.clear();
        _teams.addAll(teams);
        populateItems();
    }


    private class TeamHolder {
        private Context    _context;
        private View       _view;
        private Team       _team;
        private int        _position;

        public TeamHolder(Context context, View convertView) {
            _context = context;
            _view = convertView;
        }

        public void setTeam(final Team team, final int position) {
            _team = team;
            _position = position;

            TeamBuilder teamBuilder = new TeamBuilder();
            teamBuilder.buildView(_view, _team, position, _context, onFavoriteChange);
        }

        /**
         * One listener per holder. It reads _team when fired, so it acts on the team last bound to
         * this row.
         */
        private CompoundButton.OnCheckedChangeListener onFavoriteChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // contains and remove match by Team.equals.
            if (_updatedTeams.contains(_team)) {
                _updatedTeams.remove(_team);
            }
            else {
                _updatedTeams.add(_team);
            }

            _team.setIsFavorite(isChecked);
        }
    };
    }
}
