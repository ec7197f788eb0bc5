/*
 * Holds app-wide constants and the automatic-reminder preference, which is read from the
 * "ReminderSettings" preferences once and then served from static fields. Writing it updates both
 * the stored preference and the cached value.
 */
package se.sr.sport;

import android.content.SharedPreferences;

import java.util.List;

import se.sr.android.SRSettings;
import se.sr.android.data.Array;

public class SRSportSettings {
	public static final int BROADCAST_PAGE_SIZE = 25;
	public static final List<Integer> LEAGUE_IDS = new Array<Integer>(new Integer[] {3, 2});
	
	public static class Reminders {
		private static final String REMINDER_SETTINGS = "ReminderSettings";
		private static final String AUTOMATIC_REMINDER = "automatic";
		
		private static boolean _cachedUseReminder;
		private static boolean _hasCache;
		
		/**
		 * On the first call the value is read with a default of true when nothing has been stored;
		 * later calls return the cached copy.
		 */
		public static boolean automaticReminder() {
			if (!_hasCache){
				_cachedUseReminder = SRSettings.getPreferences(REMINDER_SETTINGS).getBoolean(
					AUTOMATIC_REMINDER,
					true);
				_hasCache = true;
				}
			return _cachedUseReminder;
		}
		
		/**
		 * Writes synchronously with commit() and then refreshes the cache, so the next read does
		 * not have to go back to the preferences.
		 */
		public static void setAutomaticReminder(boolean on)  {
			_hasCache = false;
			SharedPreferences.Editor editor = SRSettings.getPreferences(REMINDER_SETTINGS).edit();
			editor.putBoolean(AUTOMATIC_REMINDER, on);
			editor.commit();
			_cachedUseReminder = on;
			_hasCache = true;
		}
		
	}
}
