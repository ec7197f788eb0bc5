/*
 * Hosts two tabs for one program's episodes, podcasts and on-demand broadcasts, using the Program
 * passed in the launching intent. onCreate sets the layout and an optional title from the extras.
 * When the tab bar is ready, onActionBarTabCreated adds both tabs and marks a tab disabled when
 * the program lacks that kind of episode. The tab fragments read these flags back through
 * isPodDisabled and isOnDemandDisabled to choose between a list and a no-data screen.
 */
package se.sr.sport.view;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

import se.sr.sport.R;
import se.sr.sport.models.Program;
import se.sr.sport.view.actionbar.SRTabActivity;

public class EpisodesActivity extends SRTabActivity {
    private static final String TAG = EpisodesActivity.class.getName();

    private ActionBar _actionBar;
    private boolean _disablePods;
    private boolean _disableOnDemand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.episode_list);

        _actionBar = getSupportActionBar();

        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("title")) {
            _actionBar.setDisplayShowTitleEnabled(true);
            _actionBar.setTitle(extras.getString("title"));
        }

        Log.d(TAG, "onCreate");
    }

    @Override
    protected void onActionBarTabCreated() {
        // Load the program extras
        Program program = null;
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("se.sr.sport.models.Program")) {
            program = (Program) extras.getSerializable("se.sr.sport.models.Program");
        }

        //Should never happen
        if (program == null) {
            // With no Program, no tabs are added and both flags stay false.
            Log.e(TAG, "Program not set in extras. Fix this.");
        } else {
            _disablePods = !program.hasPodcast();
            _disableOnDemand = !program.hasOnDemand();
            addActivityTab("pod_episode", getString(R.string.episode_list_tabtext_pod), EpisodesPodFragment.class, _disablePods);
            addActivityTab("stream_episode", getString(R.string.episode_list_tabtext_ondemand), EpisodesStreamFragment.class, _disableOnDemand);

            // The on-demand tab is the second one added, so index 1 opens on it when the program
            // has no podcasts.
            if (_disablePods) {
                _startAtIndex = 1;
            }
        }
    }

    public boolean isOnDemandDisabled() {
        return _disableOnDemand;
    }
    public boolean isPodDisabled() {
        return _disablePods;
    }
    
    @Override
    protected int getFragmentContainer() {
        return R.id.episode_list_content;
    }
    private void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
