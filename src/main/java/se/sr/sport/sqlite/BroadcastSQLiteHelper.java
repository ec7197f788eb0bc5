/*
 * Defines the schema of the sport broadcasts database, with alarms, broadcasts and teams tables,
 * and creates it through SQLiteOpenHelper on first open. Each nested class holds one table's name,
 * its column names, an ALL projection that fixes the column order readers index by, and its create
 * statement. AlarmsDataSource and FavoriteDataSource each build their own helper over this same
 * database file. Any version increase drops every table and rebuilds them empty.
 */
package se.sr.sport.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BroadcastSQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sport_broadcasts.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all stored
	 * alarms, broadcasts and teams.
	 */
	private static final int DATABASE_VERSION = 30;

	public BroadcastSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(Alarms.CREATE_TABLE);
		database.execSQL(Broadcasts.CREATE_TABLE);
		database.execSQL(Teams.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BroadcastSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + Alarms.TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + Teams.TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + Broadcasts.TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + "leagues");
		onCreate(db);
	}

	public static class Alarms {

	    public static final String TABLE = "alarms";

	    public static final String ID = "_id";
	    public static final String BROADCAST_ID = "broadcast_id";
	    public static final String DESCRIPTION = "description";
	    public static final String ON = "is_on";
	    public static final String TIMESTAMP = "timestamp";
	    public static final String HOMETEAM_ID = "hometeam_id";
	    public static final String AWAYTEAM_ID = "awayteam_id";
	    public static final String NAME = "alarm_name";

	    /**
	     * Readers index cursor columns by this order, not by the create statement's order.
	     * alarm_name is not part of it, so no query here returns that column.
	     */
	    public static final String[] ALL = {ID, BROADCAST_ID, DESCRIPTION, ON, TIMESTAMP, HOMETEAM_ID, AWAYTEAM_ID};

	    /**
	     * The unique broadcast_id allows at most one row per broadcast, which is what lets replace
	     * overwrite it. is_on defaults to 1, and both team IDs default to -1 when a write omits
	     * them.
	     */
	    private static final String CREATE_TABLE = "create table " + TABLE + "( " +
	        ID + " integer primary key autoincrement, " +
	        DESCRIPTION + " text not null, " +
	        ON + " integer not null default 1, " +
	        TIMESTAMP + " integer not null, " +
	        HOMETEAM_ID + " integer default -1, " +
	        AWAYTEAM_ID + " integer default -1, " +
	        BROADCAST_ID + " integer unique not null, " +
	        NAME + " text " +
	        ");";
	}

	public static class Broadcasts {
		public static final String TABLE = "broadcasts";

		public static final String ID = "_id";
		public static final String STARTTIME = "starttime";
		public static final String ENDTIME = "endtime";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String LEAGUE_ID = "league_id";

		public static final String[] ALL = { ID, STARTTIME, ENDTIME, NAME,
				DESCRIPTION, LEAGUE_ID };

		private static final String CREATE_TABLE = "create table " + TABLE + "( "
				+ ID + " integer primary key, "
				+ STARTTIME + " integer not null, "
				+ ENDTIME + " integer, "
				+ NAME + " text not null, "
				+ DESCRIPTION + " text not null, "
				+ LEAGUE_ID + " integer "
				+ ");";
	}

	public static class Teams {
		public static final String TABLE = "teams";

		/**
		 * Declared as integer primary key and filled with the team's own ID rather than a
		 * generated one, so writing a team with an existing ID replaces that row.
		 */
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String FAVORITE = "favorite";
		public static final String LEAGUE_NAME = "league_name";
		public static final String LEAGUE_ID = "league_id";

		/**
		 * FavoriteDataSource reads by these positions: 0 id, 1 name, 2 favorite, 3 league id, 4
		 * league name.
		 */
		public static final String[] ALL = { ID, NAME, FAVORITE, LEAGUE_ID,
				LEAGUE_NAME };

		private static final String CREATE_TABLE = "create table " + TABLE + "( "
				+ ID + " integer primary key, "
				+ NAME + " text not null, "
				+ FAVORITE + " integer default 0, "
				+ LEAGUE_NAME + " text not null, "
				+ LEAGUE_ID + " integer "
				+ ");";
	}
}
