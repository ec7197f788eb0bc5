/*
 * On receipt, takes a partial wake lock and runs PopulateManualAlarmTask. When the task calls back
 * through releaseWakeLock, every alarm it loaded is registered again with the alarm service, the
 * scheduled reminder is set one minute ahead, and only then is the lock released.
 */
package se.sr.sport.core.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import se.sr.sport.SRApplication;
import se.sr.sport.async.PopulateManualAlarmTask;
import se.sr.sport.async.WakeLockReciever;
import se.sr.sport.models.Alarm;

public class RebootReciever extends BroadcastReceiver implements WakeLockReciever {
	
	public static final String TAG = RebootReciever.class.getName();
	
	private PowerManager.WakeLock _wakeLock;
	/**
	 * Kept as a field so that releaseWakeLock, which runs later, can read the alarms this task
	 * loaded.
	 */
	private PopulateManualAlarmTask _task; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		Log.d(RebootReciever.class.toString(),"On reboot information recieved");
		
		PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        _wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        _wakeLock.acquire();
		
		_task = new PopulateManualAlarmTask(this);
		_task.execute("");
	}
	
	@Override
	public void releaseWakeLock(boolean success) {
		Log.d(TAG,"Async task success: "+success);
		Log.d(TAG,"SRApplication.getInstance().alarmModule(): "+SRApplication.getInstance().alarmModule());
		Log.d(TAG,"SRApplication.getInstance().alarmModule().getAlarmManagerProxy(): "+SRApplication.getInstance().alarmModule().getAlarmManagerProxy());
		// Depends on the callback reaching the same receiver instance that started _task.
		List<Alarm> alarms = _task.getAlarms();
		for (Alarm alarm : alarms) {
			SRApplication.getInstance().alarmModule().getAlarmManagerProxy().addAlarm(alarm.broadcastId, alarm.starttime);
		}
		// One minute from now, so ScheduleReciever runs shortly afterwards and fetches new
		// automatic reminders.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, 1);
		
		SRApplication.getInstance().alarmModule().getAlarmManagerProxy().setScheduledReminder(time.getTimeInMillis());

		// Released last, so the device stays awake while the alarms are being registered.
		_wakeLock.release();
	}
}
