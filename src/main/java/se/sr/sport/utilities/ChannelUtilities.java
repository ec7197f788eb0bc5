/*
 * Maps a channel id to Android resource ids for its colour, icons and list background, and maps a
 * hex colour string to a small icon. Each String overload first asks isP4Channel whether the id
 * belongs to a cached local channel, and returns the P4 resource if it does. Otherwise it parses
 * the id and delegates to the int overload, whose switch covers the four fixed ids and falls back
 * to a default resource. Null ids (and, in the icon and background overloads, empty ids) are
 * logged and routed to the int overload with an id that matches no case.
 */
package se.sr.sport.utilities;

import android.util.Log;

import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Channel;

public class ChannelUtilities {

	private final static String LOG_TAG = ChannelUtilities.class
			.toString();

	/**
	 * getChannelIconForTopBlurb compares these by exact, case-sensitive string equality, so a
	 * value with a leading '#' or upper-case letters falls through to the fallback.
	 */
	private final static String CHANNEL_COLOR_P1 = "31a1bd";
	private final static String CHANNEL_COLOR_P2 = "ff5a00";
	private final static String CHANNEL_COLOR_P3 = "19a972";
	private final static String CHANNEL_COLOR_P4 = "c31eaa";

	/**
	 * These are the only ids the int switches recognise; any other number gets the default
	 * resource.
	 */
	private final static int CHANNEL_ID_P1 = 132;
	private final static int CHANNEL_ID_P2 = 163;
	private final static int CHANNEL_ID_P3 = 164;
	private final static int CHANNEL_ID_P4 = 158;

	public static int getChannelColor(String channelId) {
		if (channelId == null) {
			Log.w(LOG_TAG, "getChannelColor: ChannelId was null!");
			return getChannelColor(0);
		}
		// This check comes before parseInt, so a local channel's id yields the P4 colour whatever
		// its number. A non-numeric id that is not a local channel makes parseInt throw
		// NumberFormatException.
		if (isP4Channel(channelId)) {
			return R.color.channel_p4;
		}
		return getChannelColor(Integer.parseInt(channelId));
	}

	public static int getChannelColorForPlayer(String channelId) {
		if (channelId == null) {
			Log.w(LOG_TAG, "getChannelColor: ChannelId was null!");
			return R.color.white_generic;
		}
		if (isP4Channel(channelId)) {
			return R.color.channel_p4;
		}
		// Example: "999" gets actionbar_color from the default branch and is replaced by
		// white_generic below; "132" returns channel_p1 unchanged.
		int color = getChannelColor(Integer.parseInt(channelId));
		if (color == R.color.actionbar_color) {
			return R.color.white_generic;
		}
		return color;
	}

	public static int getChannelColor(int channelId) {
		switch (channelId) {
		case CHANNEL_ID_P1:
			return R.color.channel_p1;
		case CHANNEL_ID_P2:
			return R.color.channel_p2;
		case CHANNEL_ID_P3:
			return R.color.channel_p3;
		case CHANNEL_ID_P4:
			return R.color.channel_p4;
		default:
			return R.color.actionbar_color;
		}
	}

	public static int getChannelIcon(String channelId) {
		if (Strings.isNullOrEmpty(channelId)) {
			Log.w(LOG_TAG, "getChannelIcon: ChannelId was null!");
			return getChannelIcon(-1);
		}
		if (isP4Channel(channelId)) {
			return R.drawable.icon_channel_medium_p4;
		}
		return getChannelIcon(Integer.parseInt(channelId));
	}

	public static int getChannelIcon(int channelId) {
		switch (channelId) {
		case CHANNEL_ID_P1:
			return R.drawable.icon_channel_medium_p1;
		case CHANNEL_ID_P2:
			return R.drawable.icon_channel_medium_p2;
		case CHANNEL_ID_P3:
			return R.drawable.icon_channel_medium_p3;
		case CHANNEL_ID_P4:
			return R.drawable.icon_channel_medium_p4;
		default:
			return R.drawable.icon_channel_medium_default;
		}
	}

	public static int getChannelLargeResourceId(String channelId) {
		if (channelId != null) {
			if (isP4Channel(channelId)) {
				return R.drawable.icon_channel_large_p4;
			}
			return getChannelLargeResourceId(Integer.parseInt(channelId));
		}
		Log.w(LOG_TAG, "getChannelLargeResourceId: ChannelId was null!");
		return getChannelLargeResourceId(0);
	}

	public static int getChannelLargeResourceId(int channelId) {
		switch (channelId) {
		case CHANNEL_ID_P1:
			return R.drawable.icon_channel_large_p1;
		case CHANNEL_ID_P2:
			return R.drawable.icon_channel_large_p2;
		case CHANNEL_ID_P3:
			return R.drawable.icon_channel_large_p3;
		case CHANNEL_ID_P4:
			return R.drawable.icon_channel_large_p4;
		}
		return R.drawable.icon_channel_large_default;
	}

	/**
	 * A null backgroundColor throws NullPointerException, since equals is called on it. Example:
	 * "ff5a00" returns icon_channel_small_p2.
	 */
	public static int getChannelIconForTopBlurb(String backgroundColor) {
		return backgroundColor.equals(CHANNEL_COLOR_P1) ? R.drawable.icon_channel_small_p1
				: backgroundColor.equals(CHANNEL_COLOR_P2) ? R.drawable.icon_channel_small_p2
						: backgroundColor.equals(CHANNEL_COLOR_P3) ? R.drawable.icon_channel_small_p3
								: backgroundColor.equals(CHANNEL_COLOR_P4) ? R.drawable.icon_channel_small_p4
										: R.color.actionbar_color;
	}

	public static int getChannelBackground(String channelId) {
		if (Strings.isNullOrEmpty(channelId)) {
			Log.w(LOG_TAG, "getChannelBackground: ChannelId was null!");
			return getChannelBackground(-1);
		}
		if (isP4Channel(channelId)) {
			return R.drawable.background_cell_channel_p4;
		}
		return getChannelBackground(Integer.parseInt(channelId));
	}

	public static int getChannelBackground(int channelId) {
		switch (channelId) {
		case CHANNEL_ID_P1:
			return R.drawable.background_cell_channel_p1;
		case CHANNEL_ID_P2:
			return R.drawable.background_cell_channel_p2;
		case CHANNEL_ID_P3:
			return R.drawable.background_cell_channel_p3;
		case CHANNEL_ID_P4:
			return R.drawable.background_cell_channel_p4;
		default:
			return R.drawable.background_cell_channel_default;
		}

	}

	/**
	 * Scans the application's cached local channels in order, comparing each id with equals, and
	 * returns true on the first match.
	 */
	private static boolean isP4Channel(String channelId) {
		List<Channel> cachedLocals = SRApplication.getInstance().channelModule()
				.getCachedLocals();
		for (Channel channel : cachedLocals) {
			if (channel.getId().equals(channelId)) {
				return true;
			}
		}
		return false;
	}
}
