/*
 * Lists a program's podcast episodes inside the podcast tab of EpisodesActivity. If the host
 * reports podcasts disabled, onCreateView shows a fixed no-data message and nothing is ever
 * fetched. Otherwise onActivityCreated reads the Program from the intent, fetchData requests its
 * podcast episodes, and onEpisodes passes the result to showEpisodes. Leaving the tab or pausing
 * cancels a pending request and records that in _isAborted; reselecting the tab fetches again only
 * in that case.
 */
package se.sr.sport.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.sr.android.data.Array;
import se.sr.android.models.PlayableType;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.view.actionbar.ISRTabFragment;
import se.sr.sport.view.actionbar.SRTabFragment;
import se.sr.sport.view.adapter.EpisodeListAdapter;

public class EpisodesPodFragment extends SRTabFragment implements ISRTabFragment {
    private static final String TAG = EpisodesPodFragment.class.getName();

    private Program _program;
    private View _mainView;
    private boolean _isAborted;
    private APITask _episodeTask;
    private boolean _disabled;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	EpisodesActivity activity = (EpisodesActivity) getSherlockActivity();
    	if (activity.isPodDisabled()) {
    		_disabled = true;
            _mainView = inflater.inflate(R.layout.nodata_screen, container, false);
            ((TextView) _mainView.findViewById(R.id.no_data_message)).setText("Det här programmet har inte poddar");
    	} else {
    		_disabled = false;
			_mainView = inflater.inflate(R.layout.simple_listview, container, false);
    	}
        return _mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!_disabled) {
        	Bundle extras = getSherlockActivity().getIntent().getExtras();
            if (extras != null) {
                _program = (Program) extras.getSerializable("se.sr.sport.models.Program");
                fetchData();
            }
        }
    }
    
    private void fetchData() {
    	_isAborted = false;
    	if (_program != null && _program.hasPodcast()) {
    		showLoadingDialog();
            // If a request is already pending, no second one is started; the pending request's
            // callback still renders the list.
            if (_episodeTask == null) {
            	_episodeTask = SRApplication.getInstance().episodeModule().getEpisodesForProgram(getSherlockActivity(), _program, PlayableType.POD, onEpisodes);
            }
    	} else {
    		Log.w(TAG, "Program doesn't have pods!");
    		// Without a program that has podcasts, an empty list is rendered directly, with no
    		// request and no loading dialog.
    		showEpisodes(new Array<Episode>(new Episode[]{})); //Just show no results...
    	}
    }

    private IResultListener<List<Episode>> onEpisodes = new IResultListener<List<Episode>>() {
        @Override
        public void onResult(List<Episode> result) {
            _episodeTask = null;
            showEpisodes(result);
        }
    };

    public void showEpisodes(List<Episode> result) {
        if(result == null) {
        	SRApplication.getInstance().handleError(getSherlockActivity(), "No result from pod list");
        	hideLoadingDialog();
            return;
        }

        // Sort a copy of the result.
        if (getSherlockActivity() != null) {
	        // The copy is sorted by Episode's own ordering. It holds the same Episode objects, so
	        // filling in fields while looping over result also shows in the sorted list.
	        ArrayList<Episode> episodes = new ArrayList<Episode>();
	        episodes.addAll(result);
	        Collections.sort(episodes);
	        
	        for (Episode episode : result) {
	            if (episode.getProgramID() != null) {
	                Program program = ((SRApplication)getSherlockActivity().getApplication()).programModule().getCachedProgram(episode.getProgramID());
	
	                if (program != null) {
	                    populateEpisodeWithProgram(episode, program);
	                }
	            }
	        }
	
	        EpisodeListAdapter adapter = new EpisodeListAdapter(getSherlockActivity(), R.layout.episode_listview_item, episodes);
	        ListView listView = (ListView) _mainView.findViewById(R.id.simple_listview);
	        listView.setAdapter(adapter);
	
	        hideLoadingDialog();
        }
    }

    /**
     * Program fields always overwrite the episode's; the image only fills in a missing one.
     */
    private void populateEpisodeWithProgram(final Episode episode, final Program program) {
        episode.setChannelID(program.getChannelId());
        episode.setProgramID(program.getProgramID());
        episode.setProgramName(program.getName());

        if (episode.getImage() == null) {
            episode.setImage(program.getImage());
        }
    }

    @Override
	public void onFragmentTabReselected() {
    	// Fetches again only when the last request was cancelled before it finished; a list that
    	// loaded fully is kept.
    	if (!_disabled && _isAborted) {
			fetchData();
		}
	}

	@Override
	public void onFragmentTabUnselected() {
		abortRemainingTasks();
	}

    @Override
    public void onPause() {
        super.onPause();
        abortRemainingTasks();
    }
    
    private void abortRemainingTasks() {
    	// Reset first so _isAborted is true only when this call really cancelled a pending
    	// request.
    	_isAborted = false;
        if (_episodeTask != null) {
            _episodeTask.cancel(true);
            _episodeTask = null;
            _isAborted = true;
        }
    }
    
}
