/*
 * Displays one program's page. onActivityCreated reads a program or program ID from the host
 * activity's intent and requests the full program. The onProgram listener passes the result to
 * showProgram, which fills the header, broadcast times, description toggle, latest-episode actions
 * and web link, then requests other programs in the same category. That second result goes to
 * onOtherPrograms, which adds up to five random entries. onDestroy cancels pending requests and
 * sets _isAborted so both listeners ignore late results, and the click listeners open episodes,
 * the player or a browser from _currentProgram and _latest.
 */
package se.sr.sport.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.Collections;
import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.controls.FontFitTextView;
import se.sr.sport.core.module.ProgramModule;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.utilities.ChannelUtilities;
import se.sr.sport.utilities.FragmentUtilities;
import se.sr.sport.utilities.ListItemUtilities;
import se.sr.sport.utilities.Strings;
import se.sr.sport.view.adapter.ProgramListAdapter;

public class ProgramFragment extends SRFragment {
	private static final String TAG = ProgramFragment.class.getName();

	/**
	 * Holds the program from the intent extras, then the fetched one. showProgram and
	 * setLatestEpisodeListItems read it, and onProgram clears it only after showProgram returns.
	 */
	private Program _program;
	private APITask _programTask;
	private APITask _otherProgramTask;
	
	private LayoutInflater _inflater;
	private View _mainView;
	/**
	 * Latest episode of the shown program, set in showProgram and passed to the player by both
	 * play listeners.
	 */
	private Episode _latest;
	private Program _currentProgram;
	
	private ImageView _toggleButton;
	private LinearLayout _programExtendedInfoContainer;

	/**
	 * Category id and type start out from the intent. showProgram overwrites _categoryId with the
	 * program's own category id, and both values are handed to the list adapter.
	 */
	private String _categoryId;
	private String _categoryType;
	private TextView _header;
	private boolean _isAborted;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras are read without a null check, so the host must be started with extras. A missing
		// Program entry leaves _currentProgram null until showProgram sets it.
		Bundle extras = getSherlockActivity().getIntent().getExtras();
		_currentProgram = (Program) extras.getSerializable("se.sr.sport.models.Program");
		
		// Store categoryId and type received with the intent
		_categoryId = extras.getString("id");
		_categoryType = extras.getString("type");

		// Add otherPrograms == true to extras before storing it back to intent.
		extras.putBoolean("otherPrograms", true);
		// putExtras merges the changed bundle back into the host activity's intent.
		getSherlockActivity().getIntent().putExtras(extras);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_mainView = inflater.inflate(R.layout.program_fragment, container, false);
		_inflater = inflater;
		// Kept invisible until showProgram receives program data.
		_mainView.setVisibility(View.INVISIBLE);
				
		return _mainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// _isAborted ends up true only when a pending task was cancelled here; both listeners then
		// drop late results. A pause lets them finish, so the page is filled when it resumes.
		_isAborted = false;
		if (_programTask != null) {
			_programTask.cancel(true);
			_programTask = null;
			_isAborted = true;
		}
		
		if (_otherProgramTask != null) {
			_otherProgramTask.cancel(true);
			_otherProgramTask = null;
			_isAborted = true;
		}
		Log.d(TAG, "Program module has aborted tasks?" + _isAborted);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String programID = null;
		
		Bundle extras = getSherlockActivity().getIntent().getExtras();
		// A Program extra takes precedence over a bare programID string, and either way only the
		// ID is used for the request.
		if (extras.containsKey("se.sr.sport.models.Program")) {
			_program = (Program) extras.getSerializable("se.sr.sport.models.Program");
			programID = _program.getProgramID();
		} else if (extras.containsKey("programID")) {
			programID = extras.getString("programID");
		} 
		
		// An empty or missing ID throws instead of requesting. For example, extras with neither
		// key leave programID null and throw.
		if (programID == null || programID.length() < 1) {
			Log.w(TAG, "You can't open a program without a program ID");
			throw new IllegalArgumentException("You can't open a program without a program ID");
		}
		
		// onProgram hides the dialog again whatever the result.
		showLoadingDialog();
		// Reset so that a new request's result is accepted after an earlier destroy.
		_isAborted = false;
		// Keeps a single outstanding request. onDestroy clears the field, so a later call requests
		// again.
		if (_programTask == null) {
			_programTask = SRApplication.getInstance().programModule().getProgram(getSherlockActivity(), programID, onProgram);
		}
	}
	
	private IResultListener<List<Program>> onProgram = new IResultListener<List<Program>>(){
		@Override
		public void onResult(List<Program> programs) {
			// Cleared first so onDestroy will not cancel a task that has already finished.
			_programTask = null;
			hideLoadingDialog();

			if (!_isAborted) {
				// A null list reaches handleError. An empty list shows the program taken from the
				// extras if there is one, and otherwise also reaches handleError.
				if (programs != null) {
					if (programs.size() > 0)
						_program = programs.get(0);
				
					// _program is still needed while the program is shown
					if (_program != null) {
						showProgram(_program);
						_program = null;
						return;
					}
				}
				
				SRApplication.getInstance().handleError(getSherlockActivity(), "There is no program data");
			}
		}
	};
	
	
	private void showProgram(Program p) {
		// Returns early when FragmentUtilities.isAlive reports the fragment gone, leaving the page
		// invisible.
		if (!FragmentUtilities.isAlive(this)) {
			Log.w(TAG, "Activity not alive. Will not set content.");
			return;
		}

		_mainView.setVisibility(View.VISIBLE);
		
		((ProgramActivity) getSherlockActivity()).setCurrentProgram(p);
		_currentProgram = p;
		_latest = p.getLatest();

		Typeface fontBold = FontFactory.getRobotoBoldFont(getSherlockActivity().getApplicationContext());
		Typeface fontOther = FontFactory.getRobotoRegularFont(getSherlockActivity().getApplicationContext());
		
		RelativeLayout topContainer = (RelativeLayout) _mainView.findViewById(R.id.program_top_container);
		topContainer.setBackgroundResource(ChannelUtilities.getChannelBackground(p.getChannelId()));
		
		FontFitTextView header = (FontFitTextView) _mainView.findViewById(R.id.program_header);
		header.setText(p.getName().toUpperCase());
		header.setTypeface(fontBold);
				
		// The subtitle is filled only when present, prefixed with a dash, for example "- Hockey".
		if (!Strings.isNullOrEmpty(p.getUnderTitle())) {
			setTextToTextView(R.id.program_undertitle, "- "+p.getUnderTitle(), fontBold);
		}
		
		// Passing null text keeps the layout's own text while still applying the font and making
		// the view visible.
		TextView startime = setTextToTextView(R.id.program_startime, null, fontOther);
		TextView replaytime = setTextToTextView(R.id.program_replaytime, null, fontOther);

		String[] info;
		// Broadcast info is split on commas. "Mon 18:00, Rerun Tue 10:00" gives the start field
		// "Mon 18:00," and the replay field "Rerun Tue 10:00". Text without a comma goes whole
		// into the start field, and parts after the second are dropped.
		if (Strings.isNullOrEmpty(p.getBroadcastInfo()))
			info = new String[]{""};
		else 
			info = p.getBroadcastInfo().split(",");
		
		if (info.length > 1) {
			startime.setText(info[0]+",");
			replaytime.setText(info[1].trim());
		} else {
			startime.setText(info[0]);
		}
				
		_toggleButton = (ImageView)_mainView.findViewById(R.id.toggle_button);
		
		String extendedInfo = p.getDescription();
		// With no description the toggle is hidden and no listener is set, so
		// _programExtendedInfoContainer stays null. The listener that uses it is attached only in
		// the other branch.
		if(extendedInfo == null || extendedInfo.equals("")) {
			_toggleButton.setVisibility(View.GONE);
		} else {
			_toggleButton.setOnClickListener(OnToggleClickListener);
		     
			_programExtendedInfoContainer = (LinearLayout) _mainView.findViewById(R.id.program_extendend_info_container);
			setTextToTextView(R.id.program_extendend_info, p.getDescription(), fontOther);
		}
		
		if (_latest.isFullyPopulated()) {
			setTextToTextView(R.id.latest_episode_container_header,  null, fontBold);
						
			TextView duration = (TextView) _mainView.findViewById(R.id.latest_episode_duration);
			Long durationTime = _latest.getTotalDuration();
			// A value of zero or less hides the duration. Otherwise integer division truncates, so
			// 1830 gives "30 min" and 59 gives "0 min".
			if (durationTime > 0) {
				duration.setText((durationTime / 60) + " min");
			} else {
				duration.setVisibility(View.GONE);
			}
			
			setTextToTextView(R.id.latest_episode_title, _latest.getTitle(), fontOther);
			setTextToTextView(R.id.latest_episode_description, _latest.getDescription(), fontOther);
			setLatestEpisodeListItems(_latest);
		} else {
			// When the episode is not fully populated, these four views are hidden and no play or
			// episode items are added.
			hideView(R.id.latest_episode_container_header);
			hideView(R.id.latest_episode_duration);
			hideView(R.id.latest_episode_title);
			hideView(R.id.latest_episode_description);
		}
		
		TextView visitProgramHeader = (TextView) _mainView.findViewById(R.id.visit_program_header);
		// append adds to the layout's existing header text, so the program name follows it after a
		// space.
		visitProgramHeader.append(" " + p.getName().toUpperCase());
		visitProgramHeader.setTypeface(FontFactory.getRobotoBoldFont(getSherlockActivity().getApplicationContext()));
				
		LinearLayout visitProgramContainer = (LinearLayout) _mainView.findViewById(R.id.visit_program_container);
		View visitWebPageItem = ListItemUtilities.getStartPageItem(_inflater, getString(R.string.visit_webpage_title), 0, R.drawable.icon_cell_go);
		visitWebPageItem.setOnClickListener(OnVisitWebPageClickListener);		
		visitProgramContainer.addView(visitWebPageItem); 
		
		TextView otherProgramsHeader = (TextView) _mainView.findViewById(R.id.other_program_header); 
		
		// Check if program info contains category, and request it
		if (_program.getCategory().getId() > -1) {
			_categoryId = String.valueOf(_program.getCategory().getId());
			otherProgramsHeader.setVisibility(View.VISIBLE);
			otherProgramsHeader.setTypeface(FontFactory.getRobotoBoldFont(getSherlockActivity().getApplicationContext()));
			otherProgramsHeader.setText(R.string.program_other__heading_category);
			
			// The result goes to onOtherPrograms. onDestroy cancels this task.
			_otherProgramTask = SRApplication.getInstance().programModule().getProgramsForCategory(getSherlockActivity(), _program.getCategory().getId(), onOtherPrograms);
		}
	
	}
		
	private void hideView(int id) {
		_mainView.findViewById(id).setVisibility(View.GONE);	
	}
	
	private TextView setTextToTextView(int textViewId, String text, Typeface font) {
		TextView tV = (TextView) _mainView.findViewById(textViewId);
		if (text != null) {
			tV.setText(text);
		}
		tV.setTypeface(font);
		tV.setVisibility(View.VISIBLE);
		return tV;
	}	
		
	private IResultListener<List<Program>> onOtherPrograms = new IResultListener<List<Program>>(){
		@Override
		public void onResult(List<Program> list) {
			// Results that arrive after onDestroy cancelled a task are ignored.
			if (!_isAborted) {
				showOtherPrograms(list);
			}
		}
	};
	
	// ------------------------ SHOW DATA ------------------------ 
	private void showOtherPrograms(List<Program> list) {
		LinearLayout otherProgramsContainer = (LinearLayout) _mainView.findViewById(R.id.other_programs);
		
		if (list == null || list.size() == 0) {
			Log.d(TAG, "Got null or empty result for 'Other programs'.");
			otherProgramsContainer.setVisibility(View.GONE);
			return;
		}
			
		if (otherProgramsContainer.getVisibility() == View.GONE) {
			otherProgramsContainer.setVisibility(View.VISIBLE);
		}
		
		// Shuffles the received list in place so each visit shows a random selection, and subList
		// then views its first five. For example, 8 programs give 5 random ones, and 3 give all 3.
		Collections.shuffle(list);
		// get only 5 programs
		final int nbrPrograms2Show = 5;
		List<Program> list5Only = null;
		if (list.size() > nbrPrograms2Show) {
			list5Only = list.subList(0, nbrPrograms2Show);
		} else {
			list5Only = list;
		}
		
		ProgramListAdapter adapter = new ProgramListAdapter(getSherlockActivity(), R.layout.program_listview_item, list5Only, _categoryType, _categoryId);
		// Also capped at five and at the adapter's count. Row views are built straight from the
		// adapter and added to a plain LinearLayout.
		for (int i=0 ; i < nbrPrograms2Show && i < adapter.getCount() ; i++) {
			View view = adapter.getView(i, null, null);
			otherProgramsContainer.addView(view);
		}		
		otherProgramsContainer.setVisibility(View.VISIBLE);
	}
	
	private void setLatestEpisodeListItems(final Episode episode){
		final LinearLayout listContainer = (LinearLayout) _mainView.findViewById(R.id.latest_episode_container);

		int pID = 0;
		
		// The ID is parsed as an int to compare with the always-on-demand list. A missing program
		// or ID leaves pID at 0, which skips the check, and a non-numeric ID makes parseInt throw
		// NumberFormatException.
		if (_program != null && _program.getProgramID() != null) {
			pID = Integer.parseInt(_program.getProgramID());
		}

		// Programs that are always on demand must not be played as podcast
		boolean isProhibited = false;
		
		if (pID > 0) {
			for (int i : ProgramModule.getAlwaysOnDemand()) {
				if (i == pID) {
					isProhibited = true;
					break;
				}
			}
		}
		
		// Podcast play wins over on-demand unless the program is on the always-on-demand list, so
		// a listed program with both kinds gets the on-demand item. With neither kind, the
		// container is hidden, but the two episode items below are still added to it.
		if (_currentProgram.hasPodcast() && !isProhibited) {
			addPlayItem(listContainer, OnPlayPodClickListener);
			
		} else if (_currentProgram.hasOnDemand()){
			addPlayItem(listContainer, OnPlayOnDemandClickListener);
			
		} else {
			hideView(R.id.latest_episode_container);
		}

		View programItem = ListItemUtilities.getStartPageItem(_inflater, getString(R.string.program_goto_episode), 3, null);
		programItem.setOnClickListener(OnEpisodeClickListener);
		listContainer.addView(programItem);
		
		View episodeItem = ListItemUtilities.getStartPageItem(_inflater, getString(R.string.program_all_episodes), 0, null);
		episodeItem.setOnClickListener(OnAllEpisodeClickListener);
		listContainer.addView(episodeItem);	
	}
	
	private void addPlayItem(LinearLayout container, OnClickListener l){
		String podcastText = SRApplication.getInstance().getString(R.string.program_play);
		
		View podItem = ListItemUtilities.getStartPageItem(_inflater, podcastText, 1, R.drawable.icon_cell_listening);
		podItem.setOnClickListener(l);
		container.addView(podItem);
	}
	
	// ------------------------ LISTENERS ------------------------
	
	OnClickListener OnEpisodeClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			
			Intent intent = new Intent(getSherlockActivity(), EpisodeActivity.class);
			Bundle appData = new Bundle();				
			// The latest episode is taken from _currentProgram at click time, and showProgram set
			// that to the displayed program.
			appData.putSerializable("se.sr.sport.models.Episode", _currentProgram.getLatest());
			intent.putExtras(appData);
			getSherlockActivity().startActivity(intent);
		}
	};
	
	OnClickListener OnAllEpisodeClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getSherlockActivity(), EpisodesActivity.class);
			Bundle appData = new Bundle();				
			appData.putSerializable("se.sr.sport.models.Program", _currentProgram);
			appData.putString("title", getString(R.string.program_all_episodes));
			intent.putExtras(appData);
			getSherlockActivity().startActivity(intent);
		}
	};
	
	OnClickListener OnVisitWebPageClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Falls back to a fixed URL from resources when the program has none.
			String programURL = _currentProgram.getURL();
			
			if (programURL == null || programURL.length() == 0)
				programURL = getString(R.string.visit_webpage_url);
			
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(programURL));
		    getSherlockActivity().startActivity(i);
		}
	};
	
	OnClickListener OnPlayPodClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
	        Intent intent = new Intent(getSherlockActivity(), PlayerActivity.class);
	        Bundle appData = new Bundle();
	        appData.putSerializable("se.sr.sport.models.Episode", _latest);
	        intent.putExtras(appData);
	        getSherlockActivity().startActivity(intent);
		}
	};
	
	OnClickListener OnPlayOnDemandClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
	        Intent intent = new Intent(getSherlockActivity(), PlayerActivity.class);
	        
	        Bundle appData = new Bundle();
	        appData.putSerializable("se.sr.sport.models.Episode", _latest);
			intent.putExtras(appData);
			getSherlockActivity().startActivity(intent);
		}
	};
	
	OnClickListener OnToggleClickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
			if (_programExtendedInfoContainer.getVisibility() == View.GONE) {
				_programExtendedInfoContainer.setVisibility(View.VISIBLE);
				_toggleButton.setImageResource(R.drawable.icon_action_collapse);
					
			} else {
				_programExtendedInfoContainer.setVisibility(View.GONE);
				_toggleButton.setImageResource(R.drawable.icon_action_expand);
			}
		}
	};
}
