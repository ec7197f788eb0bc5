/*
 * Creates and versions a standalone database with one table of favourite programs, which
 * ProgramFavoritesDataSource reads and writes. Each row has a generated _id, a required program ID
 * and name, and an optional pod ID, on-demand flag and channel ID. When the version increases,
 * onUpgrade drops the table and recreates it, so every stored favourite is lost.
 */
package se.sr.sport.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ProgramSQLiteHelper extends SQLiteOpenHelper {

	/*
	 * All the columns for Program Favorites
	 */
	public static final String TABLE_PROGRAM_FAVOURITES = "ProgramFavorites";
	public static final String ID = "_id";
	/**
	 * Stored as text, so isFavorite matches it by binding the ID as a string argument.
	 */
	public static final String PROGRAM_ID = "programID";
	public static final String PROGRAM_NAME = "programName";
	public static final String PROGRAM_POD_ID = "programPodID";
	/**
	 * Stored as an integer; ProgramFavoritesDataSource writes 1 for true and 0 for false.
	 */
	public static final String PROGRAM_HAS_ON_DEMAND = "programHasOnDemand";
	public static final String CHANNEL_ID = "channelID";

	/*
	 * Database
	 */
	private static final String DATABASE_NAME = "program_favourites.db";
	/**
	 * Raising this empties the program favourites table on the next open.
	 */
	private static final int DATABASE_VERSION = 9;

	/*
	 * Table for Program Favorites
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_PROGRAM_FAVOURITES + "( " + ID
			+ " integer primary key autoincrement, " + PROGRAM_ID
			+ " text not null," + PROGRAM_NAME + " text not null,"
			+ PROGRAM_POD_ID + " text," + PROGRAM_HAS_ON_DEMAND + " integer,"
			+ CHANNEL_ID + " text );";

	public ProgramSQLiteHelper(Context context) {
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
		database.execSQL(DATABASE_CREATE);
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
		Log.w(ProgramSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAM_FAVOURITES);
		onCreate(db);
	}

}
