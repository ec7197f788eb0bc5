/*
 * Creates and versions a standalone database with a single table of favourite channels. Each row
 * holds a generated _id, a channel ID and a channel name, both required text. SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when the stored version is lower than
 * DATABASE_VERSION; the upgrade drops the table and rebuilds it empty.
 */
package se.sr.sport.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChannelSQLiteHelper extends SQLiteOpenHelper {

	/*
	 * All the columns for Channel Favorites
	 */
	public static final String TABLE_CHANNEL_FAVOURITES = "ChannelFavourites";
	public static final String ID = "_id";
	public static final String CHANNEL_ID = "channelID";
	public static final String CHANNEL_NAME = "channelName";

	/*
	 * Database
	 */
	private static final String DATABASE_NAME = "channel_favourites.db";
	/**
	 * Raising this discards every saved channel favourite on the next open.
	 */
	private static final int DATABASE_VERSION = 8;

	/*
	 * Table for Channel Favorites
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_CHANNEL_FAVOURITES + "( " + ID
			+ " integer primary key autoincrement, " + CHANNEL_ID
			+ " text not null," + CHANNEL_NAME + " text not null);";

	public ChannelSQLiteHelper(Context context) {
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
		Log.w(ChannelSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL_FAVOURITES);
		onCreate(db);
	}

}
