/*
 * Runs the automatic reminder cycle. When the setting is on, it first reschedules itself for 06:00
 * the next day. Then, holding a wake lock, it reads the favourite teams from the database and
 * requests their broadcasts for the coming week. onResult registers an alarm for each broadcast
 * that has not started yet and releases the lock. An empty favourites list or a database error
 * releases the lock at once. When the setting is off, nothing is rescheduled, so the cycle stops.
 */
package se.sr.sport.core.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.parsers.BroadcastParser;
import se.sr.sport.async.WakeLockReciever;
import se.sr.sport.core.module.BroadcastModule;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.sqlite.FavoriteDataSource;
import se.sr.sport.utilities.DateUtil;

public class ScheduleReciever extends BroadcastReceiver implements WakeLockReciever,IResultListener<List<Broadcast>> {
	private static final String TAG = ScheduleReciever.class.getName();
	
	private PowerManager.WakeLock _wakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"Recieved a schedule");
		
		if(SRSportSettings.Reminders.automaticReminder()){
			
			// Example: a run at 14:30 on a Monday schedules the next run for Tuesday at 06:00:00,
			// with the milliseconds left as they were.
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DATE,1);
			tomorrow.set(Calendar.SECOND,0);
			tomorrow.set(Calendar.MINUTE,0);
			tomorrow.set(Calendar.HOUR_OF_DAY,6);
			
			SRApplication.getInstance().alarmModule().getAlarmManagerProxy().setScheduledReminder(tomorrow.getTimeInMillis());
			
			PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	        _wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FetchNewAutomaticAlarmsWakeLock");
	        _wakeLock.acquire();
	        
	        FavoriteDataSource favoriteDB = new FavoriteDataSource(SRApplication.getInstance().getApplicationContext());
			try {							
				favoriteDB.open();
				List<Team> favorites = favoriteDB.getFavorites();
				favoriteDB.close();
				
				
				if(favorites != null && favorites.size()>0){
					
					// Joins the team ids with commas and no leading comma, so teams 3 and 7 give
					// "3,7".
					String ids = "";
					int i = 0;
					for (Team team : favorites) {
						if(i>0)
							ids+=",";
						ids+=team.getId();
						i++;
					}
					
					Calendar weekAhead = Calendar.getInstance();
					weekAhead.add(Calendar.DATE, 7);
					
					// The query asks for broadcasts of those teams up to the date seven days from
					// now.
					final String uri = BroadcastModule.BROADCAST_URI+"&teamIds="+ids+"&toDate="+DateUtil.getDateString(weekAhead);

					// This receiver is the listener, so onResult releases the lock once the
					// download finishes.
					HTTPTask<Broadcast> task = new HTTPTask<Broadcast>(SRApplication.getInstance().getApplicationContext(),uri,new BroadcastParser(),this,false,new JSONDiskCache());
					
					task.execute();
					
					
				}else{
					//No favorites to fetch for, so nothing will release the wake lock later
					releaseWakeLock(false);
				}
				
			} catch (SQLException e) {
				releaseWakeLock(false);
				e.printStackTrace();
			}
			finally{
				// The finally block also closes the database when getFavorites throws.
				favoriteDB.close();
			}
					
		}
	}

	@Override
	public void releaseWakeLock(boolean success) {
		Log.d(TAG,"Async task success: "+success);
		// The isHeld check turns the release into a no-op when the lock is no longer held.
		if(_wakeLock.isHeld())
			_wakeLock.release();
	}

	@Override
	public void onResult(List<Broadcast> r) {
		// Each favourite's upcoming broadcast gets a reminder; ValidateAlarm checks the setting
		// and the favourites again when it fires.
		if (r != null) {
			for (Broadcast broadcast : r) {
				// Broadcasts that have already started are skipped, so no alarm is set for a time
				// in the past.
				if (broadcast.getStartTime().getTimeInMillis() > System.currentTimeMillis()) {
					SRApplication.getInstance().alarmModule().getAlarmManagerProxy().addAlarm(broadcast.getID(), broadcast.getStartTime().getTimeInMillis());
				}
			}
		}
		// Success is reported only when at least one broadcast came back.
		releaseWakeLock(r != null && r.size() > 0);
	}
}
