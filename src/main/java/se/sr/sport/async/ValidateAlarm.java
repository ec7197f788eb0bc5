package se.sr.sport.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;

import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.api.parsers.BroadcastParser;
import se.sr.sport.core.module.BroadcastModule;
import se.sr.sport.models.Alarm;
import se.sr.sport.models.Broadcast;
import se.sr.sport.sqlite.AlarmsDataSource;
import se.sr.sport.view.NotificationReciever;

/**
 * Fetches one broadcast and checks the local alarm table. It builds a notification when the stored
 * alarm is on, or when automatic reminders apply to a favourite.
 */
public class ValidateAlarm extends AsyncTask<String, Void, Notification> {
	private static final String TAG = ValidateAlarm.class.getName();
	private WakeLockReciever _reciever;
	private final int _broadcastId;
	private final String _uri; 
	private final int _icon;
	
	public ValidateAlarm(WakeLockReciever wake, int broadcastId, int icon){
		_reciever = wake;
		_broadcastId = broadcastId;
		_icon = icon;
		
		// For broadcastId 42 this gives ".../sport/broadcasts/42?format=json&sort=localstarttime".
		_uri = BroadcastModule.SINGLE_BROADCAST_URI.replace(BroadcastModule.SINGLE_BROADCAST_ID, Integer.toString(_broadcastId));
	}
	
	@Override
	protected void onPostExecute(final Notification note){
		boolean ok = note != null;
		if(ok){
			try {
				// Using the broadcast id as the notification id makes a repeat for the same
				// broadcast replace the earlier one.
				// Plain assignment replaces any flags the builder set. The notification is removed
				// when tapped.
				note.flags = Notification.FLAG_AUTO_CANCEL;
				
				NotificationManager mNotificationManager =
						(NotificationManager) SRApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(_broadcastId, note);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs whether or not a notification was shown. ok reports whether one was built.
		_reciever.releaseWakeLock(ok);
	}

	@Override
	protected Notification doInBackground(String... params) {
		Notification note = null;
		Broadcast broadcast = null;
		
		try {
			String data = doBackgroundFetch(_uri);
			if(data != null){
				BroadcastParser parser = new BroadcastParser();
				List<Broadcast> items = parser.parse(data);
				// Only the first parsed broadcast is used.
				broadcast = (items == null || items.size() <= 0) ? null : items.get(0);
			}

			if(broadcast == null){
				// error: pass
			}else{
				// Check if we really have the alarm
				AlarmsDataSource alarmsDB = new AlarmsDataSource(SRApplication.getInstance().getApplicationContext());
				try {
					alarmsDB.open();
					// The alarm row is looked up by broadcast id. When it exists, its on state
					// overrides the broadcast's own alarm flag.
					Alarm alarm = alarmsDB.getAlarm(_broadcastId);
					if(alarm != null){
						broadcast.setHasAlarm(alarm.on);
						broadcast.setSpecifiedAlarm(true);
					}
					alarmsDB.close();
				} catch (SQLException e) {
					alarmsDB.close();
					e.printStackTrace();
				}

				// A favourite without an alarm only notifies when automatic reminders are enabled.
				if(broadcast.hasAlarm()){
					note = getBackgroundNotification(SRApplication.getInstance().getApplicationContext(), broadcast, _icon);
				}else if(SRSportSettings.Reminders.automaticReminder() && broadcast.hasFavorite()){
					note = getBackgroundNotification(SRApplication.getInstance().getApplicationContext(), broadcast, _icon);
				}                               
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return note;
	}

	private Notification getBackgroundNotification(Context context,
			Broadcast broadcast, int drawable) {
		 // When the user clicks on the notification, open NotificationReciever
	    Intent notificationIntent = new Intent(context, NotificationReciever.class);
	    notificationIntent.putExtra("broadcast_id", broadcast.getID());
	    notificationIntent.putExtra(Broadcast.SERIALIZED_NAME, broadcast);
	    
	    // The broadcast id as request code keeps a separate PendingIntent per broadcast, and a new
	    // notification for the same broadcast updates its extras.
	    PendingIntent intent = PendingIntent.getActivity(context, broadcast.getID(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 // Build the notification
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    
	    builder = builder.setContentIntent(intent);
	    builder = builder.setContentTitle(broadcast.getName());
	    builder = builder.setContentText(broadcast.getDescription());
	    
		return
			builder.setSmallIcon(drawable)
					.setDefaults(Notification.DEFAULT_ALL)
					.build();
	}
	
	// Handles the actual background elements of fetching data...
	protected String doBackgroundFetch(String uri) {
	 // Returns the body only for a 2xx status and when not cancelled. Every other path returns
	 // null.
	 String response = null;
     try {
         URL url = new URL(uri);
         HttpURLConnection conn = (HttpURLConnection)url.openConnection();
         // Bounds both waits to 15 seconds, so a stalled server cannot keep the wake lock held
         // indefinitely.
         conn.setConnectTimeout(15 * 1000);
         conn.setReadTimeout(15 * 1000);
         try {
        	 // For 4xx and 5xx statuses getInputStream throws. That is caught below and leaves the
        	 // response null.
        	 BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

             // Check status, 3xx is a redirect code, 2xx is an ok code
             int status = conn.getResponseCode()/100;
        	 
            boolean redirect = false;
            if (status == 3) {
            	redirect = true;
            }
            
            // If we got a success read the response
         	if (!redirect && status == 2) {
         		
         		 // stop if the task has been cancelled
         		if (isCancelled()) {
                     return response;
                 }
                 
                 // read the response into a buffer
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into a single line.
                while ((line = in.readLine()) != null) {
                     sb.append(line);
                }
                
                // and finally store the string
                response = new String(sb);
         	}
         } catch (IOException e) {
             e.printStackTrace();
         } finally {
             // Also runs on the early return taken when the task is cancelled.
             conn.disconnect();
         }
     } catch (MalformedURLException e) {
         e.printStackTrace();
     } catch (IOException e) {
         e.printStackTrace();   
     }

     return response;
	}
}
