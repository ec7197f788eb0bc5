/*
 * Lists a program's on-demand episodes inside the on-demand tab of EpisodesActivity, with the same
 * life cycle as the podcast tab. If the host reports on-demand disabled, onCreateView shows a
 * no-data message and nothing is fetched. Otherwise fetchData requests ON_DEMAND episodes for the
 * Program from the intent, and showEpisodes renders them in the order returned, without sorting.
 * Pausing or leaving the tab cancels a pending request, and reselecting fetches again only after
 * such a cancellation.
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

import java.util.List;

import se.sr.android.data.Array;
import se.sr.android.models.PlayableType;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.utilities.Strings;
import se.sr.sport.view.actionbar.ISRTabFragment;
import se.sr.sport.view.actionbar.SRTabFragment;
import se.sr.sport.view.adapter.EpisodeListAdapter;

public class EpisodesStreamFragment extends SRTabFragment implements
		ISRTabFragment {
	private static final String TAG = EpisodesStreamFragment.class.getName();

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
		if (activity.isOnDemandDisabled()) {
			_disabled = true;
			_mainView = inflater.inflate(R.layout.nodata_screen, container, false);
			((TextView) _mainView.findViewById(R.id.no_data_message)).setText("Det här programmet har inte sändningar");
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
		// This request needs a program id rather than a podcast flag. Without one, an empty list
		// is shown and no loading dialog appears.
		if (_program == null || _program.getProgramID() == null) {
			Log.w(TAG, "Program doesn't have information!");
			showEpisodes(new Array<Episode>(new Episode[] {})); // Just show no
																// results...
		} else {
			showLoadingDialog();
			// A pending request is kept instead of being started again.
			if (_episodeTask == null) {
				_episodeTask = SRApplication
						.getInstance()
						.episodeModule()
						.getEpisodesForProgram(getSherlockActivity(),
								_program, PlayableType.ON_DEMAND, onEpisodes);
			}
		}
	}

	private IResultListener<List<Episode>> onEpisodes = new IResultListener<List<Episode>>() {
		@Override
		public void onResult(List<Episode> result) {
			_episodeTask = null;
			showEpisodes(result);
		}
	};

	/**
	 * A null result hides the dialog and reports an error through the application, leaving the
	 * list view unchanged.
	 */
	public void showEpisodes(List<Episode> result) {
		if (result == null) {
			hideLoadingDialog();
			SRApplication.getInstance().handleError(getSherlockActivity(),
					"No result from onDemand list");
		} else {
			// Only episodes whose program is found in the program cache get filled in; the others
			// keep their own fields.
			for (Episode episode : result) {
				if (episode.getProgramID() != null) {
					Program program = ((SRApplication) getSherlockActivity()
							.getApplication()).programModule().getCachedProgram(
							episode.getProgramID());

					if (program != null) {
						populateEpisodeWithProgram(episode, program);
					}
				}
			}

			EpisodeListAdapter adapter = new EpisodeListAdapter(
					getSherlockActivity(), R.layout.episode_listview_item,
					result);
			ListView listView = (ListView) _mainView
					.findViewById(R.id.simple_listview);
			listView.setAdapter(adapter);

			hideLoadingDialog();
		}
	}

	private void populateEpisodeWithProgram(final Episode episode,
			final Program program) {
		episode.setChannelID(program.getChannelId());
		episode.setProgramID(program.getProgramID());
		episode.setProgramName(program.getName());

		// Unlike the podcast tab, an empty image string is also replaced by the program image, not
		// just a missing one.
		if (Strings.isNullOrEmpty(episode.getImage())) {
			episode.setImage(program.getImage());
		}
	}

	@Override
	public void onFragmentTabReselected() {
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
		// Cleared first so the flag reflects only this cancellation; onFragmentTabReselected
		// relies on it to decide whether to fetch again.
		_isAborted = false;
		if (_episodeTask != null) {
			_episodeTask.cancel(true);
			_episodeTask = null;
			_isAborted = true;
		}
	}

}
