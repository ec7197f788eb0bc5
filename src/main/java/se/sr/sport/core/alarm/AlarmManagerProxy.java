/*
 * Schedules and cancels wake-up alarms through the system alarm service. There are two kinds: one
 * alarm per broadcast id, delivered to AlarmReciever with the id as an extra, and a single
 * scheduled reminder delivered to ScheduleReciever under request code SCHEDULED_ID. Cancelling
 * works by building the same PendingIntent again, so the receiver class and request code used to
 * cancel must match the ones used when the alarm was set.
 */
package se.sr.sport.core.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import se.sr.sport.models.Alarm;

public class AlarmManagerProxy {
	private Context _context;
	private AlarmManager _manager;
	
	public AlarmManagerProxy(Context context){
		_context = context;
		_manager = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void addAlarm(int broadcastId, long starttime){
		PendingIntent pendingIntent = getPendingIntent(broadcastId);
		_manager.set(AlarmManager.RTC_WAKEUP, starttime, pendingIntent);
	}
	
	public void addAlarms(List<Alarm> alarms){
		for (Alarm alarm : alarms) {
			addAlarm(alarm.broadcastId, alarm.starttime);
		}
	}
	
	public void cancelAlarm(int broadcastId){
		_manager.cancel(getPendingIntent(broadcastId));
	}
	
	public void cancelAlarms(List<Alarm> alarms){
		for (Alarm alarm : alarms) {
			cancelAlarm(alarm.broadcastId);
		}
	}
	
	private PendingIntent getPendingIntent(int broadcastId) {
		Intent intent = new Intent(_context, AlarmReciever.class);
		intent.putExtra("broadcast_id", broadcastId);
		
		// The broadcast id doubles as the request code, so each broadcast has its own
		// PendingIntent, and FLAG_CANCEL_CURRENT cancels any existing one for that id before a new
		// one is created.
		return PendingIntent.getBroadcast(_context, broadcastId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	public final int SCHEDULED_ID = 1;
	
	public void setScheduledReminder(Long time){
		if(time == null){
			// A null time means ten seconds from now.
			Calendar now = Calendar.getInstance();
			now.add(Calendar.SECOND, 10);
			time = now.getTimeInMillis();
		}
		
		PendingIntent intent = getScheduledPendingIntent();
		// Any pending scheduled reminder is cleared before the new time is set.
		_manager.cancel(intent);
		_manager.set(AlarmManager.RTC_WAKEUP, time, intent);
	}
	
	public void cancelScheduledReminder(){
		_manager.cancel(getScheduledPendingIntent());
	}
	
	private PendingIntent getScheduledPendingIntent(){
		Intent intent = new Intent(_context,ScheduleReciever.class);

		return PendingIntent.getBroadcast(_context, SCHEDULED_ID, intent, 0);
	}
}
