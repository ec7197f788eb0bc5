/*
 * Builds broadcast API queries and starts HTTPTask downloads whose parsed Broadcast lists go to
 * the caller's listener. getToday also keeps an in-memory copy for the current day. _today and its
 * _updated stamp are fetched again when the list is empty or was last replaced on another day.
 * Otherwise the cached list gets fresh favourite and alarm flags and is handed back synchronously.
 */
package se.sr.sport.core.module;

import android.content.Context;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.parsers.BroadcastParser;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.utilities.DateUtil;

public class BroadcastModule {

	private final Context _context;
	/**
	 * Only the getToday callback replaces this list, and it sets _updated at the same time.
	 */
	private List<Broadcast> _today;
	private Calendar _updated;
	
	public static final String BROADCAST_URI = "http://api.sr.se/api/v2/sport/broadcasts?format=json&sort=localstarttime";
	public static final String SINGLE_BROADCAST_URI = "http://api.sr.se/api/v2/sport/broadcasts/[id]?format=json&sort=localstarttime";
	public static final String SINGLE_BROADCAST_ID = "[id]";

	public BroadcastModule(Context context) {
		_context = context;
		_today = new ArrayList<Broadcast>();
	}
		
	/**
	 * Paged query: page selects which block of BROADCAST_PAGE_SIZE results is returned.
	 */
	public APITask getBroadcasts(Context context, final IResultListener<List<Broadcast>> listener, final int page) {
        final String uri = BROADCAST_URI+"&size="+SRSportSettings.BROADCAST_PAGE_SIZE+"&page="+page;

		HTTPTask<Broadcast> task = new HTTPTask<Broadcast>(context, uri, new BroadcastParser(), listener, false, new JSONDiskCache());
		task.execute();
		return task;
	}
	
	public APITask getToday(Context context, final IResultListener<List<Broadcast>> listener){
		// First validate if we really need to update
		Calendar compareDate = Calendar.getInstance();
		APITask task = null;
		
		// isEmpty is checked first, so isSameDay is not reached while _updated is still null.
		// Example: a list last updated on Monday is fetched again on Tuesday.
		if(_today.isEmpty() || !DateUtil.isSameDay(compareDate, _updated)){
			IResultListener<List<Broadcast>> todayProxy = new IResultListener<List<Broadcast>>() {
				@Override
				public void onResult(List<Broadcast> returnList) {
					// A null or empty result keeps the old list, and the listener still receives
					// _today, which may be empty.
					if(returnList != null && returnList.size() > 0){						
						// The list is replaced only when the size or contents differ, and the
						// comparison relies on Broadcast.equals.
						if(!(_today.size()==returnList.size() && _today.containsAll(returnList))){
							_today.clear();
							_today.addAll(returnList);
							_updated = Calendar.getInstance();
						}
					}	
					listener.onResult(_today);
				}
			};
			
			// Today and tomorrow as date strings, so a call on Monday asks for Monday to Tuesday.
			String fromDate = DateUtil.getDateString(compareDate);
			compareDate.add(Calendar.DATE, 1);
			String toDate = DateUtil.getDateString(compareDate);
			
	        String uri = BROADCAST_URI+"&fromDate="+fromDate+"&toDate="+toDate+"&pagination=false";
			HTTPTask<Broadcast> t = new HTTPTask<Broadcast>(context, uri, new BroadcastParser(), todayProxy, false,new JSONDiskCache());
			t.execute();
			task = t;
		}
		else{
			// On the cached path the favourite flags and alarm status are refreshed on the stored
			// list, and null is returned because no task was started.
			updateFavoriteTeams(_today);
			SRApplication.getInstance().alarmModule().populateWithAlarm(_today);
			listener.onResult(_today);
		}
		return task;
	}
		
	public APITask getBroadcastsBetween(Context context, Calendar fromDate, Calendar toDate, final IResultListener<List<Broadcast>> listener) {
		String fromString = DateUtil.getDateString(fromDate);
		String toString = DateUtil.getDateString(toDate);
        String uri = BROADCAST_URI+"&fromDate="+fromString+"&toDate="+toString+"&pagination=false";
        
		HTTPTask<Broadcast> task = new HTTPTask<Broadcast>(context, uri, new BroadcastParser(), listener, false, new JSONDiskCache());
		task.execute();
		
		return task;
	}
	
	
	
	public APITask getBroadcast(Context context, final IResultListener<List<Broadcast>> listener, Integer id) {
		// The id is put in place of the [id] placeholder in the single-broadcast URI.
		final String uri = SINGLE_BROADCAST_URI.replace(SINGLE_BROADCAST_ID, id.toString());
		
		HTTPTask<Broadcast> task = new HTTPTask<Broadcast>(context, uri, new BroadcastParser(), listener, false, new JSONDiskCache());
		task.execute();
		return task;
	}
	
	/**
	 * Marks each team as favourite when the favourites list contains it, which relies on
	 * Team.equals. Broadcasts without a home team are left untouched. With no favourites, both
	 * teams are cleared.
	 */
	public void updateFavoriteTeams(List<Broadcast> list){
		List<Team> teams = SRApplication.getInstance().teamModule().getFavoriteTeams();
		
		Iterator<Broadcast> iter = list.iterator();
		Broadcast broadcast;
		while(iter.hasNext()){
			broadcast = iter.next();
						
			if(broadcast.getHomeTeam()!=null){
				if(teams.size()>0){
					broadcast.getHomeTeam().setIsFavorite(teams.contains(broadcast.getHomeTeam()));
					broadcast.getAwayTeam().setIsFavorite(teams.contains(broadcast.getAwayTeam()));
				}
				else{
					broadcast.getHomeTeam().setIsFavorite(false);
					broadcast.getAwayTeam().setIsFavorite(false);
				}
			} 
		}
	}	

	public APITask getBroadcastsForFavorites(Context context,final IResultListener<List<Broadcast>> listener, final int page) {
		List<Team> favorites = SRApplication.getInstance().teamModule().getFavoriteTeams();		
		return getBroadcastsForTeams(context, favorites, listener, page);
	}
	
	/**
	 * Expects at least one team: with an empty list, ids stays empty and substring(1) throws.
	 */
	public APITask getBroadcastsForTeams(Context context,List<Team> teams,final IResultListener<List<Broadcast>> listener, final int page) {
		String ids = "";
		for (Team team : teams) {
			ids+= ","+team.getId();
		}
		// Each id is added with a leading comma, so teams 3 and 7 give ",3,7", and dropping the
		// first character leaves "3,7".
		ids = ids.substring(1);
		
		final String uri = BROADCAST_URI+"&size="+SRSportSettings.BROADCAST_PAGE_SIZE+"&page="+page+"&teamIds="+ids;
		HTTPTask<Broadcast> task = new HTTPTask<Broadcast>(context, uri, new BroadcastParser(), listener, false,new JSONDiskCache());
		task.execute();
		return task;
	}
}
