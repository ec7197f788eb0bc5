/*
 * Shows a list of the latest episodes, each filled in with channel, program name and image from
 * the cached program list. onActivityCreated starts two requests at once, one for programs and one
 * for the latest episodes. Their callbacks feed cacheFetched and showEpisodes, which share
 * _cacheFetched and _tempResult so that the list is built only after both have answered. onPause
 * cancels whatever is still pending and sets _isAborted, so any callback that still arrives only
 * hides the loading dialog.
 */
package se.sr.sport.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.view.adapter.EpisodeListAdapter;

public class EpisodeListFragment extends SRFragment {
    private final static String TAG = EpisodeListFragment.class.getName();

    private APITask _episodeTask;
    private APITask _programTask;

    private View _mainView;
    private boolean _isAborted;
    private boolean _cacheFetched;
    private List<Episode> _tempResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isAborted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _mainView = inflater.inflate(R.layout.simple_listview, container, false);
        return _mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showLoadingDialog();

        String type = getSherlockActivity().getIntent().getExtras().getString("type");

        _cacheFetched = false;

        // A programs request starts only when none is pending, while a pending episode request is
        // cancelled and replaced below.
        if (_programTask == null) {
            _programTask = SRApplication.getInstance().programModule().getPrograms(getSherlockActivity(), onPrograms);
        }

        // Both type values start the same latest-episodes request and differ only in the activity
        // title.
        if (type.equals("latest_news")) {
            if (_episodeTask != null) _episodeTask.cancel(true);
            _episodeTask = SRApplication.getInstance().episodeModule().getLatestEpisodes(getSherlockActivity(), onEpisodes);

            getSherlockActivity().setTitle(getString(R.string.latest_news));
        } else if (type.equals("latest")) {
            if (_episodeTask != null) _episodeTask.cancel(true);
            _episodeTask = SRApplication.getInstance().episodeModule().getLatestEpisodes(getSherlockActivity(), onEpisodes);

            getSherlockActivity().setTitle(getString(R.string.latest_shows));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first, so _isAborted ends up true only if at least one request was still pending
        // when the fragment paused.
        _isAborted = false;

        if (_episodeTask != null) {
            _episodeTask.cancel(true);
            _episodeTask = null;
            _isAborted = true;
        }

        if (_programTask != null) {
            _programTask.cancel(true);
            _programTask = null;
            _isAborted = true;
        }

        Log.d(TAG, "Aborted remaining tasks: " + _isAborted);
    }

    private IResultListener<List<Program>> onPrograms = new IResultListener<List<Program>>() {
        @Override
        public void onResult(List<Program> result) {

            _programTask = null;

            if (_isAborted) {
                hideLoadingDialog();
            } else {
                // An empty program list counts as a failure just like null, since without programs
                // the episodes cannot be filled in.
                cacheFetched(result == null || result.size() == 0);
            }
        }
    };

    private IResultListener<List<Episode>> onEpisodes = new IResultListener<List<Episode>>() {
        @Override
        public void onResult(List<Episode> result) {

            _episodeTask = null;

            if (_isAborted) {
                hideLoadingDialog();
            } else {
                showEpisodes(result);
            }
        }
    };

    public void cacheFetched(boolean failed) {
        if (failed) {
            hideLoadingDialog();
            SRApplication.getInstance().handleError(getSherlockActivity(), "Couldn't get programs result, showing episodes without it will not be nice");
        } else {
            _cacheFetched = true;
            // If the episodes arrived first, they were parked in _tempResult and are rendered now;
            // otherwise the episode callback renders them later.
            if (_tempResult != null) {
                showEpisodes(_tempResult);
            }
        }
    }

    /**
     * Whichever result arrives second triggers rendering; a failed episode fetch is reported at
     * once. The flags are cleared after rendering, so the next round waits again.
     */
    public void showEpisodes(List<Episode> result) {
        _tempResult = result;
        if (!_cacheFetched && result != null) {
            return;
        }

        hideLoadingDialog();

        if (result == null) {
            SRApplication.getInstance().handleError(getSherlockActivity(), "Fetching episodes failed!");
            _cacheFetched = false;
            _tempResult = null;
            return;
        }

        // Only episodes whose program id is found in the program cache get filled in; the rest are
        // shown as they came.
        for (Episode episode : result) {
            if (episode.getProgramID() != null) {
                Program program = ((SRApplication)getSherlockActivity().getApplication()).programModule().getCachedProgram(episode.getProgramID());

                if (program != null) {
                    populateEpisodeWithProgram(episode, program);
                }
            }
        }

        EpisodeListAdapter adapter = new EpisodeListAdapter(getSherlockActivity(), R.layout.episode_listview_item, result);
        ListView listView = (ListView) _mainView.findViewById(R.id.simple_listview);
        listView.setAdapter(adapter);
        _cacheFetched = false;
        _tempResult = null;
    }

    /**
     * Overwrites channel, program id and name from the program, but keeps the episode's own image
     * when it has one.
     */
    private void populateEpisodeWithProgram(final Episode episode, final Program program) {
        episode.setChannelID(program.getChannelId());
        episode.setProgramID(program.getProgramID());
        episode.setProgramName(program.getName());

        if (episode.getImage() == null) {
            episode.setImage(program.getImage());
        }
    }
}
