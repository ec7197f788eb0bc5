/*
 * Fetches teams per league from the sport teams endpoint, stores them through FavoriteDataSource,
 * and keeps the user's favorite teams in memory. The favorites list is loaded lazily and reloaded
 * while _favoritesHasUpdated is set. updateFavoritesInternal sets that flag after a write and
 * signals Updater, and a successful reload clears it. Every database use opens a
 * FavoriteDataSource, does its work and closes it, including after an SQLException.
 */
package se.sr.sport.core.module;

import android.content.Context;
import android.util.Log;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.http.ICacheSaver;
import se.sr.sport.api.http.SaveCacheProxy;
import se.sr.sport.api.parsers.TeamParser;
import se.sr.sport.core.Updater;
import se.sr.sport.models.Team;
import se.sr.sport.sqlite.FavoriteDataSource;

public class TeamModule implements ICacheSaver<List<Team>>
{
    private static final String TEAMS_URI = "http://api.sr.se/api/v2/sport/teams?format=json";
    private static final String TAG = TeamModule.class.getName();
    private final Context _context;
    /**
     * Becomes true after any favorite write that returns a result above -1, and stays true until a
     * reload of _favorites succeeds.
     */
    private boolean _favoritesHasUpdated;
    /**
     * Null until first loaded. If that first load fails it stays null, and getFavoriteTeams
     * returns null.
     */
    private List<Team> _favorites;

    public TeamModule(Context context)
    {
        _context = context;
        _favoritesHasUpdated = false;
    }

    public APITask getTeamsForLeague(Context context, IResultListener<List<Team>> result, int leagueID)
    {
        String url = TEAMS_URI + "&pagination=false&leagueid=" + leagueID;
        SaveCacheProxy<Team> saveProxy = new SaveCacheProxy<Team>(this, result);
        final HTTPTask<Team> task = new HTTPTask<Team>(context, url, new TeamParser(), saveProxy, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    @Override
    public void saveCache(List<Team> data)
    {
        updateCache(data);
    }


    protected void updateCache(List<Team> result)
    {
        // A null or empty result skips the database entirely, so an empty response leaves the
        // stored teams untouched.
        if (result != null && result.size() > 0)
        {
            Log.d(TAG, "Updating cache of teams");
            FavoriteDataSource dataSource;
            dataSource = new FavoriteDataSource(_context);
            try
            {
                dataSource.open();
                dataSource.updateAllTeams(result, false);
                dataSource.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                dataSource.close();
            }

        }
    }

    public List<Team> getFavoriteTeams()
    {
        // On SQLException the previous list (or null) is returned and the flag stays set, so the
        // next call tries the load again.
        if (_favorites == null || _favoritesHasUpdated)
        {
            final FavoriteDataSource dataSource = new FavoriteDataSource(_context);

            try
            {
                dataSource.open();
                _favorites = getFavoriteTeams(dataSource);
                dataSource.close();
                _favoritesHasUpdated = false;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                dataSource.close();
            }
        }
        return _favorites;
    }

    private List<Team> getFavoriteTeams(FavoriteDataSource dataSource) throws SQLException
    {
        // The public overload has already checked this condition, so it matters only when called
        // from updateFavoritesInternal with the data source already open.
        if (_favorites == null || _favoritesHasUpdated)
        {
            _favorites = new ArrayList<Team>();
            _favorites = dataSource.getFavorites();
            _favoritesHasUpdated = false;
        }
        return _favorites;
    }

    public boolean isFavorite(final Team team)
    {
        // Relies on List.contains, so matching goes through Team.equals.
        return getFavoriteTeams().contains(team);
    }

    public List<Team> updateFavorite(final Team team, boolean returnOnlyFavorite)
    {
        // A null team returns an empty list and does no database work.
        List<Team> returns = new ArrayList<Team>();
        if (team != null)
        {
            List<Team> teams = new ArrayList<Team>();
            teams.add(team);
            updateFavoritesInternal(teams, returns, returnOnlyFavorite);
        }
        return returns;
    }

    public void updateFavorites(List<Team> teams)
    {
        // Expects a non-null list; an empty one skips opening the database.
        if (teams.size() > 0)
        {
            updateFavoritesInternal(teams, null, false);
        }
    }

    private void updateFavoritesInternal(List<Team> teams, List<Team> returnList, boolean returnOnlyFavorite)
    {
        FavoriteDataSource dataSource = new FavoriteDataSource(_context);
        try
        {
            dataSource.open();
            // The first team's league decides which teams are returned when the caller asks for
            // more than favorites.
            Team anyTeam = null;
            for (final Team t : teams)
            {
                if (anyTeam == null)
                {
                    anyTeam = t;
                }
                final long res = dataSource.updateFavorite(t);
                // Any result above -1 marks favorites stale. The flag can also still be set from
                // an earlier write that was never reloaded, and in that case Updater is signalled
                // as well.
                if (res > -1)
                {
                    _favoritesHasUpdated = true;
                }
            }
            if (_favoritesHasUpdated)
            {
                Updater.setUpdated(Updater.FAVORITE);
            }

            if (returnList != null)
            {
                if (returnOnlyFavorite)
                {
                    // Reloads favorites from the still-open source when the flag is set, otherwise
                    // returns the cached list. The reload clears the flag.
                    returnList.addAll(getFavoriteTeams(dataSource));
                }
                else if (anyTeam != null)
                {
                    // For example, updating one team of league 5 with returnOnlyFavorite false
                    // returns every stored team of league 5, whether favorite or not.
                    returnList.addAll(dataSource.getAllTeams(anyTeam.getLeagueId()));
                }
            }

            dataSource.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            dataSource.close();
        }

    }
}
