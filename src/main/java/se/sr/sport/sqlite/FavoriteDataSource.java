/*
 * Stores the team list and each team's favourite flag in the teams table of the broadcast database
 * it shares with the alarms code. open() must run before any read or write, and close() releases
 * the helper. updateAllTeams refreshes the whole list from new data while keeping flags already
 * saved, and updateFavorite rewrites one team. The getters read teams back through cursorToTeam,
 * ordered by league name and then team name.
 */
package se.sr.sport.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import se.sr.sport.models.Team;

public class FavoriteDataSource {

    private static final String TAG = FavoriteDataSource.class.toString();
	/**
	 * Null until open() runs.
	 */
	private SQLiteDatabase database;
	private BroadcastSQLiteHelper dbHelper;

	public FavoriteDataSource(Context c) {
		dbHelper = new BroadcastSQLiteHelper(c);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Saves the team in the teams table, replacing any existing row
	 * 
	 * @param team
	 *            the team to save
	 * @return the row ID of the row, 0 if the replace failed, or -1 if the
	 *         team or its name is null
	 */
	private long addTeam(Team team) {
		long inserted = -1;
		if (team != null && team.getName() != null) {
			// Teams.ID holds the team's own ID as primary key, so replace overwrites any existing
			// row for that team.
			inserted = database.replace(BroadcastSQLiteHelper.Teams.TABLE, null,
					getTeamInsertion(team));
			if (inserted < 1) {
				inserted = 0;
			}
		}
		return inserted;
	}

	private ContentValues getTeamInsertion(Team team) {
		ContentValues values = new ContentValues();
		values.put(BroadcastSQLiteHelper.Teams.ID, team.getId());
		values.put(BroadcastSQLiteHelper.Teams.NAME, team.getName());
		values.put(BroadcastSQLiteHelper.Teams.FAVORITE, team.isFavorite() ? 1 : 0);
		values.put(BroadcastSQLiteHelper.Teams.LEAGUE_ID, team.getLeagueId());
		values.put(BroadcastSQLiteHelper.Teams.LEAGUE_NAME, team.getLeague());
		return values;
	}

	/**
	 * Copies the favourite flag from stored rows onto matching incoming teams, matched through the
	 * list's contains and indexOf, then writes all teams in one transaction. With clear set,
	 * stored teams missing from the new list are deleted; otherwise they remain. Returns the
	 * passed list carrying the flags.
	 */
	public List<Team> updateAllTeams(List<Team> teams, boolean clear) {
        List<Team> favorites = getAllTeams();
        for (Team favorite : favorites) {
            // Only set flags are copied, so an incoming team already marked favourite stays
            // favourite even if its stored row is not.
            if (teams.contains(favorite) && favorite.isFavorite()) {
                teams.get(teams.indexOf(favorite)).setIsFavorite(true);
            }
        }
		boolean success = false;
		try {
			// The delete and all replaces commit together. If any step throws, endTransaction runs
			// without setTransactionSuccessful and the whole batch is rolled back.
			database.beginTransaction();
			if (clear) {
				removeAllTeams();
			}
			for (Team team : teams) {
				addTeam(team);
			}
			database.setTransactionSuccessful();
			success = true;
		} finally {
			database.endTransaction();
		}
		if (!success) {
			return favorites;
		}
		return teams;
	}

	private void removeAllTeams() {
		database.delete(BroadcastSQLiteHelper.Teams.TABLE, null, null);
	}

	public List<Team> getAllTeams() {
		List<Team> teams = new ArrayList<Team>();

		Cursor cursor = database.query(BroadcastSQLiteHelper.Teams.TABLE,
				BroadcastSQLiteHelper.Teams.ALL, null, null, null, null,
				BroadcastSQLiteHelper.Teams.LEAGUE_NAME + ", " + BroadcastSQLiteHelper.Teams.NAME);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			teams.add(cursorToTeam(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return teams;
	}

	/**
	 * Uses the same ordering as getAllTeams, limited to rows with the given league ID.
	 */
	public List<Team> getAllTeams(int leagueId) {
		List<Team> teams = new ArrayList<Team>();

		Cursor cursor = database.query(BroadcastSQLiteHelper.Teams.TABLE,
				BroadcastSQLiteHelper.Teams.ALL, BroadcastSQLiteHelper.Teams.LEAGUE_ID + "=" + leagueId, null, null, null,
				BroadcastSQLiteHelper.Teams.LEAGUE_NAME + ", " + BroadcastSQLiteHelper.Teams.NAME);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			teams.add(cursorToTeam(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return teams;
	}

	/**
	 * Indexes follow Teams.ALL, and only a stored 1 counts as favourite.
	 */
	private Team cursorToTeam(Cursor cursor) {
		Team team = new Team(cursor.getString(1));
		team.setId(cursor.getInt(0));
		team.setIsFavorite(cursor.getInt(2) == 1);
		team.setLeague(cursor.getString(4));
		team.setLeagueId(cursor.getInt(3));
		return team;
	}

	/**
	 * Matches the value 1 that getTeamInsertion writes for a favourite team.
	 */
	public List<Team> getFavorites() {
		List<Team> teams = new ArrayList<Team>();

		Cursor cursor = database.query(BroadcastSQLiteHelper.Teams.TABLE,
				BroadcastSQLiteHelper.Teams.ALL,
				BroadcastSQLiteHelper.Teams.FAVORITE + " = 1", null, null,
				null, BroadcastSQLiteHelper.Teams.LEAGUE_NAME + ", " + BroadcastSQLiteHelper.Teams.NAME);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			teams.add(cursorToTeam(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return teams;
	}

    /**
     * Writes every column of the team, not only the flag, and replaces the row with the same ID.
     * Returns that row ID, which equals the team ID, or -1 on failure.
     */
    public long updateFavorite(Team team) {
	    long success = database.replace(BroadcastSQLiteHelper.Teams.TABLE, null, getTeamInsertion(team));
        Log.d(getClass().getName(), "SQL update affected row: " + success);
        return success;
    }
}
