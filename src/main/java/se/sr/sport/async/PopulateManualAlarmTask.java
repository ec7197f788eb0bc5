/*
 * Loads all alarms off the main thread and keeps those that are switched on. When the task
 * finishes, it stores the list, marks itself done and calls the receiver with a success flag.
 * getAlarms returns null until that has happened.
 */
package se.sr.sport.async;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import se.sr.sport.SRApplication;
import se.sr.sport.models.Alarm;

public class PopulateManualAlarmTask extends AsyncTask<String, Void, List<Alarm>> {
	private List<Alarm> _alarms;
	private WakeLockReciever _reciever;
	private boolean _done;
	
	public PopulateManualAlarmTask(WakeLockReciever wake){
		_reciever = wake;
		_done = false;
	}

	@Override
	protected List<Alarm> doInBackground(String... params) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		
		try {
			// Any exception here is caught below, which leaves whatever alarms were collected
			// before the failure.
			List<Alarm> allAlarms = SRApplication.getInstance().alarmModule().getAllAlarms(true);
			for(Alarm alarm : allAlarms){
				if(alarm.on){
					alarms.add(alarm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return alarms;
	}
	
	@Override
	protected void onPostExecute(final List<Alarm> result){
		_alarms = result;
		
		boolean ok = result != null;
		
		_done = true;
		_reciever.releaseWakeLock(ok);
	}
	
	public List<Alarm> getAlarms(){
		// null means the task has not finished, which is different from an empty list of alarms.
		return !_done ? null : _alarms;
	}
}
