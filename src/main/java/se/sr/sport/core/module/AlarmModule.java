/*
 * Keeps the alarm database and the alarm service in step. Each operation opens an
 * AlarmsDataSource, does its work and closes it. On SQLException it prints the trace and falls
 * back to false, null, an empty list or no change. The AlarmManagerProxy is created on first
 * request and reused after that.
 */
package se.sr.sport.core.module;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.sr.sport.core.alarm.AlarmManagerProxy;
import se.sr.sport.models.Alarm;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.sqlite.AlarmsDataSource;

public class AlarmModule {
	public static final String TAG = AlarmModule.class.getName();

	private final Context _context;
	private AlarmManagerProxy _proxy;
	
	public AlarmModule(Context context){
		_context = context;
	}
	
	/**
	 * Created lazily, so every caller through this module shares one proxy.
	 */
	public AlarmManagerProxy getAlarmManagerProxy(){
		if(_proxy == null)
			_proxy = new AlarmManagerProxy(_context);
		return _proxy;
	}

	public boolean toggleManualAlarm(Broadcast broadcast,boolean checked) {
		AlarmsDataSource db = new AlarmsDataSource(_context);
        
        try {
            db.open();
            
            if(checked){
                // The alarm is scheduled only when addAlarm returns a value above -1, so a failed
                // insert sets no alarm.
                if(db.addAlarm(broadcast)>-1)
    				getAlarmManagerProxy().addAlarm(broadcast.getID(), broadcast.getStartTime().getTimeInMillis());
            }else{
            	// Unchecking deletes the row and cancels the matching alarm by broadcast id.
            	db.removeAlarm(broadcast);
            	getAlarmManagerProxy().cancelAlarm(broadcast.getID());
            }
            
            db.close();
            // True means no SQLException was raised, not that a row changed.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            db.close();
        }
        return false;
	}
	
	public void removeOffAlarmsFor(int favoritesId,List<Team> favorites){
		AlarmsDataSource db = new AlarmsDataSource(_context);
		
		try {
			db.open();
            
            db.removeOffAlarmsForTeam(favoritesId,favorites);
            
			db.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
			db.close();
		}
	}
	
	public Alarm getAlarm(int broadcastID){
		AlarmsDataSource db = new AlarmsDataSource(_context);
		
		try {
			db.open();
            
			Alarm alarm = db.getAlarm(broadcastID);
            
			db.close();
			return alarm;
		} catch (SQLException e) {
			e.printStackTrace();
			db.close();
		}
		
		return null;
	}
	
	public void populateWithAlarm(List<Broadcast> broadcasts) {
		if(broadcasts != null && broadcasts.size() > 0){
			AlarmsDataSource db = new AlarmsDataSource(_context);
			
			try {
				db.open();
				
				db.populateAlarmStatus(broadcasts);
				db.close();
				
			} catch (SQLException e) {
				e.printStackTrace();
				db.close();
			}
		}
	}

	/**
	 * If the data source throws, the caller gets the empty list created above.
	 */
	public List<Alarm> getAllAlarms(boolean clearOldAlarms) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		AlarmsDataSource db = new AlarmsDataSource(_context);
		
		try {
			db.open();
			// With clearOldAlarms, rows older than the current time are deleted before the rest
			// are read.
			if(clearOldAlarms)
				db.removeOlderThan(Calendar.getInstance().getTimeInMillis());
			alarms = db.getAllAlarms();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
			db.close();
		}
		
		return alarms;
	}

	public void automaticAlarmsHasChanged(boolean isOn) {
		if(isOn){
			// One second ahead, so ScheduleReciever starts the automatic cycle almost immediately.
			getAlarmManagerProxy().setScheduledReminder(Calendar.getInstance().getTimeInMillis()+1000);
		}
		else{
			// Switching off stops the daily cycle and then calls removeOffAlarms on the database.
			getAlarmManagerProxy().cancelScheduledReminder();
			AlarmsDataSource db = new AlarmsDataSource(_context);
			
			try {
				db.open();
				db.removeOffAlarms();
				db.close();
			} catch (SQLException e) {
				e.printStackTrace();
				db.close();
			}
		}
	}
}
