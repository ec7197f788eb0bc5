package se.sr.sport.view;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.ArrayList;
import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Broadcast;
import se.sr.sport.view.actionbar.SRFragmentActivity;

/**
 * This activity opens the broadcast given by a notification, or an error screen if it can't be found
 * 
 * @category Activity Handles intents
 * @see android.app.Activity
 * @package se.sr.sport.view
 */
public class NotificationReciever extends SRFragmentActivity implements IResultListener<List<Broadcast>> {
	public static final String TAG = NotificationReciever.class.getName();
	private APITask _apiTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_screen);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setLogo(R.drawable.actionbar_sr_logotype);
			actionBar.setTitle("");
		}
		
		Intent notificationIntent = getIntent();
		
		// There are three intent shapes. A serialized Broadcast opens at once, a "broadcast_id"
		// triggers a fetch, and anything else goes straight to the error screen.
		if (notificationIntent.hasExtra(Broadcast.SERIALIZED_NAME)) {
			// Got the whole broadcast
			Broadcast broadcast = (Broadcast) notificationIntent.getExtras().getSerializable(Broadcast.SERIALIZED_NAME);
			List<Broadcast> broadcasts = new ArrayList<Broadcast>(1); 
			broadcasts.add(broadcast);
			
			// Delivered synchronously from onCreate, so the activity finishes before it is ever
			// shown.
			onResult(broadcasts);
			
		} else if (notificationIntent.hasExtra("broadcast_id")) {
			// Got only the id, fetch the broadcast
			Integer broadcastId = notificationIntent.getExtras().getInt("broadcast_id");
			// onResult runs when the fetch completes, also after a pause. onDestroy cancels the
			// fetch if the activity is destroyed first.
			_apiTask = SRApplication.getInstance().broadcastModule().getBroadcast(this, this, broadcastId);
		} else {
			onResult(null);
		}
	}
	
	@Override
	public void onResult(List<Broadcast> broadcasts) {
		_apiTask = null;
        Intent intent; 
        Bundle appData = new Bundle();
        // Only the first broadcast is used. A null or empty list opens ErrorActivity with a fixed
        // message.
        if (broadcasts != null && broadcasts.size() != 0) {
            intent = new Intent(this, BroadcastActivity.class);
            appData.putSerializable(Broadcast.SERIALIZED_NAME, broadcasts.get(0));
        } else {
            intent = new Intent(this, ErrorActivity.class);
            appData.putString(ErrorActivity.ERROR_MESSAGE_KEY, "Kunde inte hitta sändningen");
        }

        _apiTask = null;
        
        intent.putExtras(appData);
        startActivity(intent);
        
        // Finishing removes this screen, so going back from the opened screen skips the loading
        // layout.
        finish();
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
    	
    	if (_apiTask != null) {
    		_apiTask.cancel(true);
    		_apiTask = null;
        }
    }
}
