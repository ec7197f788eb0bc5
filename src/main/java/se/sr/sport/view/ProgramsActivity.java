/*
 * Shows the programs layout and titles the action bar in one of two ways. After a search, it joins
 * the app-data title prefix with the query text. Otherwise, it uses a plain title extra.
 */
package se.sr.sport.view;

import android.app.SearchManager;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

import se.sr.sport.R;
import se.sr.sport.view.actionbar.SRFragmentActivity;

/**
 * 
 * @category Activity
 * @see android.app.Activity
 * @package se.sr.sport.view
 */
public class ProgramsActivity extends SRFragmentActivity {

	private static final String TAG = "se.sr.sport.view.ProgramsActivity";
	private ActionBar _actionbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.programs);
		
		Log.d(TAG, "onCreate");

		String title = "";
		// Presenting search result.
		Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
		// App data is present when launched from a search. The two parts are joined with no
		// separator, so a title "Hits: " and query "golf" become "Hits: golf".
		if (appData != null) {
			String programQuery = appData.getString("title");
			String query = getIntent().getStringExtra(SearchManager.QUERY);
			title = programQuery + query;
	
		// Presenting another list
		} else {
			// This path needs extras on the intent.
			title = getIntent().getExtras().getString("title");
		}
		
		_actionbar = getSupportActionBar();
		_actionbar.setTitle(title);
	}
}
