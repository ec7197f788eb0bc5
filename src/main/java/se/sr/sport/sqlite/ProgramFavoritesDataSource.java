package se.sr.sport.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;

/**
 * Favourite programs, stored in program_favourites.db. open() must be called before the other
 * methods.
 */
public class ProgramFavoritesDataSource {

	private SQLiteDatabase database;
	private ProgramSQLiteHelper dbHelper;
	/**
	 * isFavorite only counts the rows its query returns, so these columns are never read.
	 */
	private String[] allColumns = { ProgramSQLiteHelper.ID,
			ProgramSQLiteHelper.PROGRAM_ID, ProgramSQLiteHelper.PROGRAM_NAME,
			ProgramSQLiteHelper.PROGRAM_POD_ID,
			ProgramSQLiteHelper.PROGRAM_HAS_ON_DEMAND,
			ProgramSQLiteHelper.CHANNEL_ID };

	public ProgramFavoritesDataSource(Context c) {
		dbHelper = new ProgramSQLiteHelper(c);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Creates a program and adds it to the favorites database
	 * 
	 * @param programId
	 *            ID of the program
	 * @param name
	 *            NAME of the program
	 * @param programPodID
	 *            Pod ID of the program
	 * @param programHasOnDemand
	 *            Program Has OnDemand
	 * @param channelID
	 *            Channel ID
	 * @return the row ID of the inserted row, or -1 if an error occurred
	 */
	public long addToFavorite(String programId, String name,
			String programPodID, boolean programHasOnDemand, String channelID) {

		int programOnDemandLong;
		if (programHasOnDemand) {
			programOnDemandLong = 1;
		} else {
			programOnDemandLong = 0;
		}

		ContentValues values = new ContentValues();
		values.put(ProgramSQLiteHelper.PROGRAM_ID, programId);
		values.put(ProgramSQLiteHelper.PROGRAM_NAME, name);
		values.put(ProgramSQLiteHelper.PROGRAM_POD_ID, programPodID);
		values.put(ProgramSQLiteHelper.PROGRAM_HAS_ON_DEMAND,
				programOnDemandLong);
		values.put(ProgramSQLiteHelper.CHANNEL_ID, channelID);

		// No existing row is checked for and programID is not unique, so adding twice stores two
		// rows. Returns -1 if the insert fails.
		long insertId = database.insert(
				ProgramSQLiteHelper.TABLE_PROGRAM_FAVOURITES, null, values);

		Log.i("Added to favorites", "Program with id " + programId
				+ " added to favorites");

		return insertId;
	}

	/**
	 * Checks if a program is part of the favorited programs
	 * 
	 * @param programId
	 *            ID of the program
	 * @return True if the program is stored as a favorite, otherwise False
	 */
	public boolean isFavorite(String programId) {
		boolean isFavorite = false;
		// A null ID never matches a stored program
		if (programId == null)
			return isFavorite;

		// programId is bound as an argument, so its characters are matched literally.
		Cursor cursor = database.query(
				ProgramSQLiteHelper.TABLE_PROGRAM_FAVOURITES, allColumns,
				ProgramSQLiteHelper.PROGRAM_ID + "=?", new String[] { programId }, null,
				null, null);

		// Any number of matching rows, duplicates included, counts as a favorite.
		if (cursor.getCount() > 0)
			isFavorite = true;
		else
			isFavorite = false;
		cursor.close();

		return isFavorite;
	}

}
