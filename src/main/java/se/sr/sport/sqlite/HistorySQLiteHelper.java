/*
 * Creates and versions a standalone history database with two tables: listened episodes, and the
 * playable parts of each episode, whose episodeID points to an episode row's _id. onCreate builds
 * the episode table first, then the parts table that refers to it. When the stored version is
 * lower than DATABASE_VERSION, onUpgrade drops both tables and rebuilds them, discarding all
 * history.
 */
package se.sr.sport.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistorySQLiteHelper extends SQLiteOpenHelper {

	/*
	 * All the columns for Program History
	 */
	public static final String TABLE_HISTORY_EPISODE = "History_episode";
	public static final String EPISODE_TABLE_ID = "_id";
	/**
	 * Required text, as is NAME; every other episode column may be null.
	 */
	public static final String PROGRAM_ID = "programID";
	public static final String NAME = "name";
	public static final String PROGRAM_NAME = "programName";
	public static final String DESCRIPTION = "description";
	public static final String DATE = "date";
	public static final String IMAGE = "image";
	/**
	 * The only integer column in the episode table besides _id; all other episode fields are
	 * stored as text.
	 */
	public static final String AMOUNT_LISTENED = "amountListened";
	public static final String CHANNEL_ID = "channelID";
	public static final String PROGRAM_POD_ID = "programPodId";
	public static final String ON_DEMAND_ID = "onDemandID";
	public static final String POD_ID = "podID";

	/*
	 * All the columns for History_playablepart
	 */
	public static final String TABLE_HISTORY_PLAYABLEPART = "History_playablepart";
	public static final String PLAYABLEPART_TABLE_ID = "_id";
	/**
	 * Holds the _id of a History_episode row, as the table's foreign key declares.
	 */
	public static final String EPISODE_ID = "episodeID";
	public static final String PART_ID = "partid";
	public static final String PART_DURATION = "partduration";
	public static final String URL = "url";

	/*
	 * Database
	 */
	private static final String DATABASE_NAME = "history.db";
	/**
	 * Raising this clears all saved history on the next open.
	 */
	private static final int DATABASE_VERSION = 2;

	/*
	 * Table for Episodes
	 */
	private static final String DATABASE_CREATE_TABLE_HISTORY_EPISODES = "create table "
			+ TABLE_HISTORY_EPISODE + "( " + EPISODE_TABLE_ID
			+ " integer primary key autoincrement, " + PROGRAM_ID
			+ " text not null, " + PROGRAM_POD_ID + " text, " + POD_ID + " text, "
			+ ON_DEMAND_ID + " text, " + NAME + " text not null, " + PROGRAM_NAME
			+ " text, " + DESCRIPTION + " text, " + DATE + " text, " + IMAGE
			+ " text, " + AMOUNT_LISTENED + " integer, " + CHANNEL_ID + " text"
			+ " );";

	/*
	 * Table for PlayableParts
	 */
	private static final String DATABASE_CREATE_TABLE_HISTORY_PLAYABLEPART = "create table "
			+ TABLE_HISTORY_PLAYABLEPART
			+ "( "
			+ PLAYABLEPART_TABLE_ID
			+ " integer primary key autoincrement, "
			+ EPISODE_ID
			+ " integer, "
			+ URL
			+ " text not null, "
			+ PART_ID
			+ " text, "
			+ PART_DURATION
			+ " text, "
			+ " FOREIGN KEY("
			+ EPISODE_ID
			+ " ) REFERENCES " + TABLE_HISTORY_EPISODE + "(" + EPISODE_TABLE_ID + ")" + " );";

	public HistorySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_TABLE_HISTORY_EPISODES);
		// Built after the episode table that its foreign key references.
		database.execSQL(DATABASE_CREATE_TABLE_HISTORY_PLAYABLEPART);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(HistorySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_EPISODE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_PLAYABLEPART);
		// Recreates both tables, empty, at the new version.
		onCreate(db);
	}

}
