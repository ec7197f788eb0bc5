/*
 * Handles a per-broadcast alarm set by AlarmManagerProxy. It reads the broadcast id extra, takes a
 * partial wake lock, and starts ValidateAlarm with this receiver as its WakeLockReciever, so the
 * lock is released later through releaseWakeLock.
 */
package se.sr.sport.core.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import se.sr.sport.R;
import se.sr.sport.async.ValidateAlarm;
import se.sr.sport.async.WakeLockReciever;

public class AlarmReciever extends BroadcastReceiver implements WakeLockReciever {
	private static final String TAG = AlarmReciever.class.getName();
	
	private PowerManager.WakeLock _wakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"Recieved an alarm");
		
		
		// -1 marks a missing id, and no wake lock or task is started for it.
		int broadcastId = -1;
		if(intent.hasExtra("broadcast_id")){
			broadcastId =  intent.getIntExtra("broadcast_id", -1);
		}
			
		if(broadcastId!=-1){
			PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	        // The wake lock tag carries the id, so a lock for broadcast 42 is tagged with TAG
	        // followed by "_42".
	        _wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG+"_"+broadcastId);
	        _wakeLock.acquire();
	        
	        ValidateAlarm task = new ValidateAlarm(this,broadcastId,R.drawable.logo_small);
			task.execute("");
		}
	}

	@Override
	public void releaseWakeLock(boolean success) {
		Log.d(TAG,"Async task success: "+success);
		
		_wakeLock.release();
	}

}
