package se.sr.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.TimeZone;

/**
 * Settings shared by the app: the Swedish time zone, stored preferences and the sound quality.
 */
public class SRSettings {
	public static final TimeZone SWEDISH_TIME = TimeZone.getTimeZone("Europe/Stockholm");

	private static final String SOUND_SETTINGS = "SoundSettings";
	private static final String[] QUALITY_LEVELS = { "lo", "normal", "hi" };

	private static Context _context;

	/**
	 * Called from the Application's constructor, so the context is only kept here.
	 */
	public static void setContext(Context context) {
		_context = context;
	}

	public static SharedPreferences getPreferences(String name) {
		return _context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The stored quality index (0 low, 1 normal, 2 high) as the level a stream URL carries.
	 */
	public static String getQualityLevel(boolean live) {
		int index = getPreferences(SOUND_SETTINGS).getInt(live ? "liveSettings" : "onDemandSettings", 0);
		return QUALITY_LEVELS[index];
	}

	/**
	 * Before Ice Cream Sandwich on-demand audio is streamed over RTSP, where the media player can't
	 * seek.
	 */
	public static boolean havingProblemSeekingInRTSP() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
