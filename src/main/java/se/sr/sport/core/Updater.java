package se.sr.sport.core;

import java.util.Calendar;
import java.util.HashMap;

public class Updater {
	public static final String TEAM = "se.sr.sport.teams";
	public static final String FAVORITE = "se.sr.sport.teams.favorite";
	
	/**
	 * Held only in memory, so every stamp is lost when the process ends.
	 */
	private static HashMap<String, Long> _stateHolder = new HashMap<String, Long>();
	
	/**
	 * Compares the stored time of a tag to the stored time of another tag
	 */
	public static boolean shouldUpdate(String forTag,String toTag){
		// A tag with no stored time always needs an update. A missing toTag returns false,
		// otherwise true only when forTag was stamped strictly earlier than toTag.
		if(_stateHolder.containsKey(forTag)){
			//If base time does not exist
			if(!_stateHolder.containsKey(toTag)) 
				return false;
			
			return _stateHolder.get(forTag)<_stateHolder.get(toTag)?true:false;
		}
		//Changed since it does not exist an stored state
		return true;
	}
	
	/**
	 * Copies toTag's time onto forTag so shouldUpdate stays false until toTag is stamped again. If
	 * toTag has no time, both get the same current stamp.
	 */
	public static void setUpdated(String shouldUpdateForTag,String updateWhenUpdatedTag){
		if(_stateHolder.containsKey(updateWhenUpdatedTag))
			_stateHolder.put(shouldUpdateForTag, _stateHolder.get(updateWhenUpdatedTag));
		else {
			Long stamp = Calendar.getInstance().getTimeInMillis();
			_stateHolder.put(shouldUpdateForTag, stamp);
			_stateHolder.put(updateWhenUpdatedTag, stamp);
		}
	}
	
	public static void setUpdated(String shouldUpdateForTag,Long value){
		_stateHolder.put(shouldUpdateForTag, value);
	}
	
	public static void setUpdated(String shouldUpdateForTag){
		setUpdated(shouldUpdateForTag, Calendar.getInstance().getTimeInMillis());
	}
	
	public static void clear(String listenerTag){
		_stateHolder.remove(listenerTag);
	}
	
	public static void clearAll(){
		_stateHolder.clear();
	}
	
	
}
