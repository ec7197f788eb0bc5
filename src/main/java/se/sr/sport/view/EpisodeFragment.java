/*
 * Shows one episode's details with links to play it or to open its program. onCreate loads the two
 * Roboto typefaces, and onCreateView then uses them to style the views it builds.
 * onActivityCreated reads the serialized Episode from the host activity's intent extras. If its id
 * is not negative, showEpisodes fills the views and attaches the click listeners. The play and
 * more links both go through onClicked, which starts another activity with the Episode attached
 * under the same extras key.
 */
package se.sr.sport.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.sr.android.utilities.TimeUtilities;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.models.Episode;

public class EpisodeFragment extends SRFragment {

	private static final String TAG = EpisodeFragment.class.getName();
	private Button _moreButton;
	private Episode _episode;
	private View _mainView;
	private TextView _episodeTitle;
	private TextView _episodeDescription;
	private TextView _episodeDuration;
	private View _play;
	private View _moreFromSameProgram;
	private Typeface _robotoBold;
	private Typeface _robotoRegular;
	private View _episodeVisit;
	private SRApplication _application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_robotoBold = FontFactory.getRobotoBoldFont(getSherlockActivity());
		_robotoRegular = FontFactory.getRobotoRegularFont(getSherlockActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_application = SRApplication.getInstance();
		_mainView = inflater.inflate(R.layout.episode_fragment, container, false);

		_episodeDuration = (TextView) _mainView.findViewById(R.id.episode_duration);

		// Anything already in the actions container is cleared, so it holds only the info block
		// followed by the play link, in that order.
		LinearLayout actions = (LinearLayout) _mainView.findViewById(R.id.episode_actions);
		actions.removeAllViews();
		LinearLayout episodeInfo = (LinearLayout) inflater.inflate(R.layout.episode_info_item, container, false);
		_episodeTitle = (TextView) episodeInfo.findViewById(R.id.episode_info_title);
		_episodeTitle.setTypeface(_robotoRegular);
		_episodeDescription = (TextView) episodeInfo.findViewById(R.id.episode_info_text);
		_episodeDescription.setTypeface(_robotoRegular);

		_play = getListLinkItem(inflater, getString(R.string.program_play), 1, R.drawable.icon_cell_listening);
		actions.addView(episodeInfo);
		actions.addView(_play);

		LinearLayout more = (LinearLayout) _mainView.findViewById(R.id.episode_more_container);
		// The label ends with a space because showEpisodes later appends the program name to it;
		// itemNr 0 and a null icon give the plain row with the icon hidden.
		_moreFromSameProgram = getListLinkItem(inflater, getString(R.string.more_from) + " ", 0, null);
		more.addView(_moreFromSameProgram);

		return _mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		extractEpisode(getSherlockActivity().getIntent().getExtras());

		// An id of -1 or lower means the Episode was never filled in, so the error handler runs
		// instead of rendering empty views.
		if (_episode.getId() > -1) {
			showEpisodes(_episode);
		} else {
			SRApplication.getInstance().handleError(getSherlockActivity(), "Episode is not populated with either on demand id or podID");
		}
	}
	
    private void showEpisodes(Episode episode) {
    	((EpisodeActivity)getSherlockActivity()).setCurrentEpisode(episode);
    	TextView header = (TextView) _mainView.findViewById(R.id.episode_header);
    	header.setText(TimeUtilities.getFormattedDateForEpisode(episode.getDateString()));
    	header.setTypeface(_robotoBold);
    	
		Long duration = _episode.getTotalDuration();
		// The total duration is divided by 60 with integer division and shown as minutes, so 1830
		// gives "30 min". Zero or a negative value hides the duration view entirely.
		if (duration > 0) {
			_episodeDuration.setText((duration / 60) + " min");
		} else {
			_episodeDuration.setVisibility(View.GONE);
		}
	    
    	_episodeTitle.setText(_episode.getTitle());
	    _episodeDescription.setText(_episode.getDescription());
	    
	    _play.setOnClickListener(onPlayClickListener);
	    
	    appendTextToListLinkItem(_moreFromSameProgram, _episode.getProgramName());
	    _moreFromSameProgram.setOnClickListener(onMoreClickListener);
		
		if (_episodeVisit != null) {
			_episodeVisit.setOnClickListener(this.OnVisitWebPageClickListener);
		}
    }
    
    View.OnClickListener onPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onClicked(ClickType.PLAY);
		}
	};

	View.OnClickListener onMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onClicked(ClickType.MORE);
		}
	};
	
	View.OnClickListener OnVisitWebPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String url = _episode.getShareUrl();
			// A missing or empty share URL falls back to the visit_webpage_url string resource,
			// and either one is opened with ACTION_VIEW so the system picks the app that handles
			// it.
			if (url == null || url.length() == 0) {
				url = getString(R.string.visit_webpage_url);
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getSherlockActivity().startActivity(i);
		}
	};

    public enum ClickType {
        MORE,
        WEB,
        PLAY
    }

    /**
     * Builds the launch intent for a clicked link. Every click carries the whole Episode under its
     * class-name key. MORE also adds the program id under programID and opens ProgramActivity,
     * while PLAY opens PlayerActivity.
     */
    private void onClicked(ClickType type) {
    	Class<?> clazz = null;
    	Bundle extras = new Bundle();
    	extras.putSerializable("se.sr.sport.models.Episode", _episode);

    	switch (type) {
            case MORE:
                clazz = ProgramActivity.class;
                extras.putString("programID", _episode.getProgramID());
                break;

            case PLAY:
                clazz = PlayerActivity.class;
                break;
        }

    	Intent intent = new Intent(getSherlockActivity(), clazz);
    	intent.putExtras(extras);
    	getSherlockActivity().startActivity(intent);
    }
    
	/**
	 * Called from onActivityCreated before anything reads _episode. A bundle without the Episode
	 * key throws IllegalArgumentException, so the fragment cannot continue without an episode.
	 */
	public void extractEpisode(Bundle extras) {
		if (!extras.containsKey("se.sr.sport.models.Episode")) {
			Log.w(TAG, "This should never happen, who opened this section without an episode?");
			throw new IllegalArgumentException("Tried to open EpisodeFragment without an episdode in the extras");

		} else {
			_episode = (Episode) extras.getSerializable("se.sr.sport.models.Episode");
		}
	}

	/**
	 * Inflates one link row with no parent. itemNr 0 gives the plain row and any other value the
	 * row with a separator line; a null icon hides the image view.
	 */
	private View getListLinkItem(LayoutInflater inflater, String text, Integer itemNr, Integer icon) {
		View item = null;
		
		if (itemNr == 0) {
			item = inflater.inflate(R.layout.startpage_listview_item, null, false);
		} else {
			item = inflater.inflate(R.layout.startpage_listview_item_with_line, null, false);
		}

		TextView textView = (TextView) item.findViewById(R.id.startpage_listview_item_text);
		textView.setText(text);

		ImageView imageView = (ImageView) item.findViewById(R.id.startpage_listview_item_icon);
		if (icon == null) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageResource(icon);
		}

		return item;
	}

	/**
	 * Adds text to the end of the row's existing label rather than replacing it; a null row throws
	 * at once.
	 */
	private void appendTextToListLinkItem(View item, String text) {
		if (item == null) {
			throw new RuntimeException("SHALAALALALA! item var null.");
		}
		TextView textView = (TextView) item.findViewById(R.id.startpage_listview_item_text);
		textView.append(text);
	}
}
