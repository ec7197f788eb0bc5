/*
 * Shows a loading screen while today's broadcasts are requested, then opens the main activity once
 * the result arrives. onResume starts the request, and onPause cancels it and clears the field, so
 * leaving and returning starts a fresh request. _active makes sure that only a result delivered
 * while the screen is in front triggers navigation.
 */
package se.sr.sport.view;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.android.metric.Sifo;
import se.sr.sport.MainActivity;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Broadcast;
import se.sr.sport.view.actionbar.SRFragmentActivity;

/**
 * Shows a loading screen while today's broadcasts are cached
 * 
 * @category Activity
 * @see android.app.Activity
 * @package se.sr.sport.view
 */
public class LoadingActivity extends SRFragmentActivity implements IResultListener<List<Broadcast>> {

	/**
	 * True between onResume and onPause, and reset after navigating so a second result cannot
	 * start the main activity twice.
	 */
	private boolean _active;
	private APITask _cacheTask;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);
                
		Sifo.create("RADIOSPORTEN", getApplicationContext(), false);
		Sifo.sendTag(Sifo.CATEGORY_START);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setLogo(R.drawable.actionbar_sr_logotype);
			actionBar.setTitle("");
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown on this screen.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		_active = true;		
		if (_cacheTask == null)
	        _cacheTask = SRApplication.getInstance().broadcastModule().getToday(this, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		_active = false;
        
        if(_cacheTask != null) {
        	_cacheTask.cancel(true);
        	_cacheTask = null;
        }
	}

	/**
	 * When today has been cached start the main activity
	 */
	@Override
	public void onResult(List<Broadcast> broadcasts) {
		// Cleared so that onPause does not cancel a task that has already delivered its result.
		_cacheTask = null;
		
		if (_active) {
			Intent start = new Intent(this, MainActivity.class);
	        startActivity(start);
	        finish();
	        _active = false;
		}
	}
}
