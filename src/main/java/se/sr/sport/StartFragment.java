/*
 * Builds the start tab: onCreateView inflates fixed rows for the latest shows, settings, help and
 * two web links, each opening an activity or a browser. Each time the fragment resumes or its tab
 * is reselected, reEnteringFragment asks the broadcast and start modules for today's broadcasts
 * and the top blurbs. Each async result comes back through a listener that clears its task field
 * and fills either the gallery or the broadcast list. Pausing or leaving the tab cancels any
 * request still in flight.
 */
package se.sr.sport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.sr.android.models.PlayableType;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Channel;
import se.sr.sport.models.TopBlurb;
import se.sr.sport.utilities.ListItemUtilities;
import se.sr.sport.view.EpisodeListActivity;
import se.sr.sport.view.PlayerActivity;
import se.sr.sport.view.SettingsActivity;
import se.sr.sport.view.actionbar.SRTabFragment;
import se.sr.sport.view.adapter.BroadcastAdapter;
import se.sr.sport.view.adapter.GalleryItemAdapter;
import se.sr.sport.view.component.BroadcastListitemBuilder;

public class StartFragment extends SRTabFragment {
	
	private Gallery _topGallery;
	private GalleryItemAdapter _topGalleryAdapter;
	private Context _context;
	private LayoutInflater _inflater;
	private View _mainView;
	private LinearLayout _extraView;
	private List<Channel> _localChannels;
	/**
	 * Non-null only while a blurb request is in flight; _broadcastTask works the same way for
	 * today's broadcasts.
	 */
	private APITask _blurbTask;
	/**
	 * Holds one title, so the loop below adds a single row; every row it adds opens the same
	 * "latest" episode list.
	 */
	private String[] latestTitles;
	private APITask _broadcastTask;
	
	private final static String TAG = StartFragment.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Captured in onCreate because the gallery adapter, fonts and the list-item builder need a
		// context later.
		_context = getSherlockActivity();
		
		latestTitles = new String[] {getString(R.string.latest_shows)};
	}

	@Override
	public void onFragmentTabReselected() {
		Log.d(TAG, "Start tab is reselected, do your updates!");
		reEnteringFragment();
	}

	@Override
	public void onFragmentTabUnselected() {
		leaveFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_inflater = inflater;
		_mainView = _inflater.inflate(R.layout.main_start_fragment, container, false);
		
		_topGallery = ((Gallery) _mainView.findViewById(R.id.startpage_gallery));
		_extraView = (LinearLayout)_mainView.findViewById(R.id.todays_extra);

		LinearLayout section1 = (LinearLayout)_mainView.findViewById(R.id.startpage_segment1);
		
		for (int i = 0; i < latestTitles.length; i++) {
			
			View item = ListItemUtilities.getStartPageItem(_inflater, latestTitles[i], i, R.drawable.icon_cell_latest);
			
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getSherlockActivity(), EpisodeListActivity.class);
					Bundle extra = new Bundle();
					extra.putString("type", "latest");
					
					intent.putExtras(extra);
					getSherlockActivity().startActivity(intent);
				}
			});
			
			section1.addView(item);
		}
		

		//Info part

		LinearLayout section4 = (LinearLayout)_mainView.findViewById(R.id.startpage_segment4);

		
		// Help is passed index 1 and settings index 0, matching the order in which they are added
		// to section 4.
		View helpItem = ListItemUtilities.getStartPageItem(_inflater, getString(R.string.help_label), 1, R.drawable.icon_cell_help);

		helpItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String helpURL = getString(R.string.help_url);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpURL));
					getSherlockActivity().startActivity(intent);
				} catch (Error e) {
					Log.d(TAG, "Could not parse uri: " + helpURL);
				}
			}
		});
		
		View settingsItem = ListItemUtilities.getStartPageItem(_inflater, getString(R.string.settings_label), 0, R.drawable.icon_cell_settings);
		settingsItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(getSherlockActivity(), SettingsActivity.class);
				getSherlockActivity().startActivity(intent);
			}
		});

		section4.addView(settingsItem);
		section4.addView(helpItem);

		//Link part
		LinearLayout section5 = (LinearLayout)_mainView.findViewById(R.id.startpage_segment5);
		// Styles the web-link header in Roboto bold with the given string resource.
		setHeaderItem(R.id.startpage_visit_web_header, R.string.startpage_visit_web_header);

		View webLinkMore = ListItemUtilities.getStartPageItem(_inflater, getString(R.string.visit_webpage_title), 0, R.drawable.icon_cell_go);
		webLinkMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = getString(R.string.visit_webpage_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getSherlockActivity().startActivity(intent);
			}
		});

		View webLinkStatistics = ListItemUtilities.getStartPageItem(_inflater, getString(R.string.visit_webpage_statistics_title), 1, R.drawable.icon_cell_go);
		webLinkStatistics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = getString(R.string.visit_webpage_statistics_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getSherlockActivity().startActivity(intent);
			}
		});

		section5.addView(webLinkMore);
		section5.addView(webLinkStatistics);
		
		return _mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
	}
	
	private final IResultListener<List<TopBlurb>> onBlurbsListener = new IResultListener<List<TopBlurb>>() {
		
		@Override
		public void onResult(List<TopBlurb> result) {
			// The field is cleared before handling the result so that a later reEnteringFragment
			// can start a new request.
			_blurbTask = null;
			onBlurbs(result);
		}
	};
	
	/**
	 * For a non-empty result the gallery is shown; the first result creates the adapter and click
	 * listener, and later ones reuse the adapter and only swap its data. A null or empty result
	 * hides the gallery.
	 */
	public void onBlurbs(List<TopBlurb> result) {
		if (result != null && result.size() != 0) {

			_topGallery.setVisibility(View.VISIBLE);
			
			if (_topGalleryAdapter == null) {
				_topGalleryAdapter = new GalleryItemAdapter(_context, result);
				_topGallery.setAdapter(_topGalleryAdapter);
	
				_topGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						onTopBlurbClicked(position);
						
					}
	
				});
			}
			else {
				_topGalleryAdapter.updateBlurbs(result);
				_topGalleryAdapter.notifyDataSetChanged();
			}
		}
		else {
			Log.d(TAG, "Hiding gallery!");
			_topGallery.setVisibility(View.GONE);
		}
	}
	
	private final IResultListener<List<Broadcast>> onBroadcastListener = new IResultListener<List<Broadcast>>() {
		
		@Override
		public void onResult(List<Broadcast> result) {
			_broadcastTask = null;
			onBroadcasts(result);
		}
	};
	
	/**
	 * Broadcasts with ID -1 are split off as extra shows, and the rest fill today's list. The
	 * highlighted extra is the first -1 entry whose stop time has not passed, else the last -1
	 * entry. For example, with extras ending at 10:00, 12:00 and 14:00, at 13:00 the 14:00 one is
	 * chosen, and at 15:00 the 14:00 one is chosen as the fallback.
	 */
	private void onBroadcasts(List<Broadcast> result) {
		
		LinearLayout wrapper = ((LinearLayout)_mainView.findViewById(R.id.broadcast_todays_wrap));
		LinearLayout broadcastsView = ((LinearLayout)_mainView.findViewById(R.id.todays_wrapper));
		
		if (result != null && result.size() != 0) {
		
			Calendar now = Calendar.getInstance();
			Broadcast radiosporten = null;
			List<Broadcast> clone = new ArrayList<Broadcast>();
			List<Broadcast> sportExtraShows = new ArrayList<Broadcast>();
			
			//Separate radiosporten episodes from the other broadcasts
			for (Broadcast cast : result) {
				if (cast.getID() == -1) {
					sportExtraShows.add(cast);
					if (radiosporten == null && !now.after(cast.getStopTime()))
						radiosporten = cast;
				}
				else
					clone.add(cast);
			}

			//Fall back to the last radiosporten episode if all of them have ended
			if (radiosporten == null && sportExtraShows.size() > 0)
				radiosporten = sportExtraShows.get(sportExtraShows.size()-1);
			
			// Removes rows from an earlier load so a reload does not append duplicates.
			if (broadcastsView.getChildCount() > 0) {
				broadcastsView.removeAllViewsInLayout();
				broadcastsView.invalidate();
			}
			
			// The adapter is never attached to a list; it only builds the row views, without
			// separators.
			BroadcastAdapter adapter = new BroadcastAdapter(getSherlockActivity(), R.layout.broadcast_item, R.layout.sport_list_separator);
			adapter.setUseSeparators(false);
			adapter.setInsideList(false);
			
			adapter.update(clone);

			
			// Each row is built with no view to recycle and no parent, so every call gives a fresh
			// view that is added directly.
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, null);
				broadcastsView.addView(item);
			}
			
			wrapper.setVisibility(View.VISIBLE);
			
			// Emptied first because the builder below fills child 0, which must be the newly
			// inflated item.
			if (_extraView.getChildCount() > 0)
				_extraView.removeAllViews();
			
			if (radiosporten != null) {
				
				// Attaching to the root adds the item straight to _extraView. When no extra show
				// was found, _extraView stays empty and its visibility is left as it was.
				_inflater.inflate(R.layout.broadcast_item, _extraView, true);
				BroadcastListitemBuilder builder = new BroadcastListitemBuilder();
				builder.buildView(_extraView.getChildAt(0), radiosporten, 0, _context);
				_extraView.setVisibility(View.VISIBLE);
			}
		
	}
	
		else {
			Log.d(TAG, "Got null or empty result for 'todays broadcasts'.");
			wrapper.setVisibility(View.GONE);
		}

	}

	private void setHeaderItem(int textViewResource, int textResource) {
		TextView view = ((TextView)_mainView.findViewById(textViewResource));
		view.setTypeface(FontFactory.getRobotoBoldFont(_context));
		view.setText(textResource);
	}
	
	private void onTopBlurbClicked(int position) {
		// The blurb is looked up through the gallery's adapter at the clicked position.
		TopBlurb blurb = (TopBlurb) _topGallery.getAdapter().getItem(position);

		Intent intent = new Intent(StartFragment.this.getSherlockActivity(), PlayerActivity.class);
		Bundle extras = new Bundle();

		// A live blurb passes its live item and any other type passes its episode, each under a
		// class-name key.
		if (blurb.getType() == PlayableType.LIVE)
			extras.putSerializable("se.sr.android.models.LiveItem", blurb.getLiveItem());
		else
			extras.putSerializable("se.sr.sport.models.Episode", blurb.getEpisode());
		intent.putExtras(extras);

		StartFragment.this.getSherlockActivity().startActivity(intent);
	}

	public void onTick(long millisecondsUntilDone) {
	}

	@Override
	public void onPause() {
		leaveFragment();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		reEnteringFragment();
		super.onResume();
	}

	/**
	 * A request starts only when none is pending, so onResume and a tab reselect close together do
	 * not issue duplicate requests.
	 */
	private void reEnteringFragment() {
		if (_broadcastTask == null)
			_broadcastTask = SRApplication.getInstance().broadcastModule().getToday(getSherlockActivity(), onBroadcastListener);
		
		if (_blurbTask == null)
			_blurbTask = SRApplication.getInstance().startModule().getBlurbs(getSherlockActivity(), onBlurbsListener);
	}
	
	/**
	 * Cancels pending requests and clears both fields so that the next reEnteringFragment starts
	 * fresh ones.
	 */
	private void leaveFragment() {
		if (_broadcastTask != null) {
			_broadcastTask.cancel(true);
			_broadcastTask = null;
		}

		if (_blurbTask != null) {
			_blurbTask.cancel(true);
			_blurbTask = null;
		}
	}
}
