/*
 * Keeps one row per broadcast in the alarms table of the shared broadcast database, recording
 * whether its alarm is on along with the start time, description and team IDs. Callers construct
 * it, call open() before any read or write so the writable handle exists, and call close() when
 * done. Adding and removing alarms both write through replace, keyed on the unique broadcast ID,
 * so switching an alarm off keeps the row with is_on 0 instead of deleting it. The cleanup methods
 * later purge off or expired rows. populateAlarmStatus and cursorToAlarm turn stored rows back
 * into flags on Broadcast objects or into Alarm values.
 */
package se.sr.sport.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import se.sr.android.data.Array;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Alarm;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;

public class AlarmsDataSource {
    private static final String TAG = AlarmsDataSource.class.toString();
    /**
     * Null until open() runs, and every query and write below uses it, so calling any of them
     * first throws a NullPointerException.
     */
    private SQLiteDatabase _database;
    private BroadcastSQLiteHelper _databaseHelper;

    public AlarmsDataSource(Context c) {
        _databaseHelper = new BroadcastSQLiteHelper(c);
    }

    public void open() throws SQLException {
        _database = _databaseHelper.getWritableDatabase();
    }

    public void close() {
        _databaseHelper.close();
    }

    /**
     * Returns the replace result: the new row ID, or -1 when the broadcast is null, has a negative
     * ID, has a start time not after the epoch, or the write fails. Only a successful write marks
     * the broadcast as having a specified, active alarm.
     */
    public long addAlarm(Broadcast broadcast) {
        long success = -1;
        if (broadcast != null && broadcast.getID() >= 0 && broadcast.getStartTime().getTimeInMillis() > 0) {
            // broadcast_id is unique, so replace drops any earlier row for this broadcast, on or
            // off, and inserts a fresh one with is_on 1. A null description violates the not-null
            // column and yields -1.
            success = _database.replace(BroadcastSQLiteHelper.Alarms.TABLE, null, getValuesForBroadcast(broadcast, true));
            if (success > -1) {
                broadcast.setSpecifiedAlarm(true);
                broadcast.setHasAlarm(true);
            }
            Log.d(TAG, "Added alarm " + broadcast.getID() + " to alarms table with index: " + success);
        }
        return success;
    }

    /**
     * alarmOn becomes 1 or 0 in is_on. Without a home team both team columns are left out, so the
     * freshly inserted row takes the table default of -1 for each.
     */
    private ContentValues getValuesForBroadcast(Broadcast broadcast, boolean alarmOn) {
        ContentValues values = new ContentValues();
        values.put(BroadcastSQLiteHelper.Alarms.BROADCAST_ID, broadcast.getID());
        values.put(BroadcastSQLiteHelper.Alarms.DESCRIPTION, broadcast.getDescription());
        values.put(BroadcastSQLiteHelper.Alarms.TIMESTAMP, broadcast.getStartTime().getTimeInMillis());
        values.put(BroadcastSQLiteHelper.Alarms.ON, alarmOn ? 1 : 0);
        if (broadcast.getHomeTeam() != null) {
            values.put(BroadcastSQLiteHelper.Alarms.HOMETEAM_ID, broadcast.getHomeTeam().getId());
            values.put(BroadcastSQLiteHelper.Alarms.AWAYTEAM_ID, broadcast.getAwayTeam().getId());
        }
        return values;
    }

    /**
     * Cancels the alarm through the application's alarm manager proxy, then keeps the row but
     * rewrites it with is_on 0. populateAlarmStatus therefore still finds a row for the broadcast
     * while reading it as off, until removeOffAlarms or removeOffAlarmsForTeam deletes it.
     */
    public void removeAlarm(Broadcast broadcast) {
        SRApplication.getInstance().alarmModule().getAlarmManagerProxy().cancelAlarm(broadcast.getID());
        long index = _database.replace(BroadcastSQLiteHelper.Alarms.TABLE, null, getValuesForBroadcast(broadcast, false));
        if (index > -1) {
            broadcast.setSpecifiedAlarm(true);
            broadcast.setHasAlarm(false);
        }
        Log.d(TAG, "Removed alarm " + broadcast.getID() + " from alarms table, affected rows: " + index);
    }

    /**
     * Returns null when no row matches; broadcast_id is unique, so the loop assigns alarm at most
     * once.
     */
    public Alarm getAlarm(int broadcastID) {
        Cursor cursor = _database.query(BroadcastSQLiteHelper.Alarms.TABLE, BroadcastSQLiteHelper.Alarms.ALL,
                BroadcastSQLiteHelper.Alarms.BROADCAST_ID + "=" + broadcastID, null, null, null, null);
        Alarm alarm = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            alarm = cursorToAlarm(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return alarm;
    }

    public List<Alarm> getAllAlarms() {
        List<Alarm> alarms = new Array<Alarm>(new Alarm[0]);
        Cursor cursor = _database.query(BroadcastSQLiteHelper.Alarms.TABLE, BroadcastSQLiteHelper.Alarms.ALL, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            alarms.add(cursorToAlarm(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return alarms;
    }

    /**
     * The cutoff is compared against the epoch milliseconds that addAlarm stores from the start
     * time; rows strictly earlier are deleted whether on or off.
     */
    public void removeOlderThan(long timestamp) {
        if (_database.delete(BroadcastSQLiteHelper.Alarms.TABLE, BroadcastSQLiteHelper.Alarms.TIMESTAMP + "<" + timestamp, null) < 1) {
            Log.d(TAG, "No alarms where old enough to delete");
        }
    }

    public void removeOffAlarms() {
        int affectedRows = _database.delete(BroadcastSQLiteHelper.Alarms.TABLE, BroadcastSQLiteHelper.Alarms.ON + "=0", null);
        Log.d(TAG, "Removed all off alarms (" + affectedRows + ") from the alarms table!");
    }

    public void removeOffAlarmsForTeam(int id, List<Team> favorites) {
        // With a null or empty favorites list this plain filter deletes every off alarm, the same
        // as removeOffAlarms.
        String where = BroadcastSQLiteHelper.Alarms.ON + "=0";
        if (favorites != null && favorites.size() > 0) {
            String favoritesIds = "(";
            int num = 0;
            for (Team team : favorites) {
                if (num > 0) {
                    favoritesIds += ",";
                }
                favoritesIds += team.getId();
                num++;
            }
            // Favorites 3 and 7 give "(hometeam_id NOT IN (3,7) AND awayteam_id NOT IN (3,7)) AND
            // is_on=0", so an off alarm stays while either team is a favorite.
            favoritesIds += ")";
            where = "(" + BroadcastSQLiteHelper.Alarms.HOMETEAM_ID + " NOT IN " + favoritesIds +
                    " AND " + BroadcastSQLiteHelper.Alarms.AWAYTEAM_ID + " NOT IN " + favoritesIds + ") AND " + BroadcastSQLiteHelper.Alarms.ON + "=0";
        }

        int affectedRows = _database.delete(BroadcastSQLiteHelper.Alarms.TABLE, where, null);
        Log.d(TAG, "Removed all off alarms (" + affectedRows + ") for team " + id + " from the alarms table!");
    }

    /**
     * Resets both flags on every given broadcast, then reads all matching rows in one query. A
     * found row sets specifiedAlarm to true and hasAlarm to its is_on value, and a broadcast
     * without a row ends with both false. A null or empty list is left untouched.
     */
    public void populateAlarmStatus(List<Broadcast> broadcasts) {
        if (broadcasts != null && broadcasts.size() != 0) {
            String where = "";
            HashMap<Integer, Broadcast> broadcastsHashMap = new HashMap<Integer, Broadcast>(broadcasts.size());
            int iteration = 0;
            for (Broadcast broadcast : broadcasts) {
                // IDs 5 and 9 build "broadcast_id=5 OR broadcast_id=9".
                if (iteration > 0) {
                    where += " OR ";
                }
                where += BroadcastSQLiteHelper.Alarms.BROADCAST_ID + "=" + broadcast.getID();
                // If two broadcasts share an ID the map keeps the later one, so only that object
                // receives the stored status; the earlier one keeps its reset flags.
                broadcastsHashMap.put(broadcast.getID(), broadcast);
                broadcast.setHasAlarm(false);
                broadcast.setSpecifiedAlarm(false);
                iteration++;
            }
            Cursor cursor = _database.query(BroadcastSQLiteHelper.Alarms.TABLE, BroadcastSQLiteHelper.Alarms.ALL, where, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Alarm alarm = cursorToAlarm(cursor);
                Broadcast broadcast = broadcastsHashMap.get(alarm.broadcastId);
                broadcast.setHasAlarm(alarm.on);
                broadcast.setSpecifiedAlarm(true);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Reads by position, following the Alarms.ALL projection rather than the column order of the
     * create statement, so reordering ALL requires changing these indexes. Only a stored 1 in
     * is_on counts as on.
     */
    private Alarm cursorToAlarm(Cursor cursor) {
        Alarm alarm = new Alarm(
                cursor.getInt(0), // ID
                cursor.getInt(1), // broadcastID
                cursor.getString(2), // description
                cursor.getInt(3) == 1, // on
                cursor.getLong(4), // timestamp
                cursor.getInt(5), // hometeam
                cursor.getInt(6) // awayteam
        );
        return alarm;
    }
}
