/*
 * Sets up the settings screen: after the base activity's onCreate it inflates the settings layout
 * and titles the support action bar with the settings label.
 */
package se.sr.sport.view;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

import se.sr.sport.R;
import se.sr.sport.view.actionbar.SRFragmentActivity;

public class SettingsActivity extends SRFragmentActivity {

  private static final String TAG          = "se.sr.sport.view.SettingsActivity";
  private ActionBar           _actionbar;


  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings);
    Log.d(TAG, "onCreate");

    _actionbar = getSupportActionBar();
    _actionbar.setTitle(getString(R.string.settings_label));

  }
}
