/*
 * Maps league id 2 to the hockey drawable, 3 to football, and anything else to a default.
 */
package se.sr.sport.utilities;

import se.sr.sport.R;

public class SRSportUtil {
	public static final int getResourceForLeague(int leagueId) {
		if (leagueId == 2) {
			// Hockey
			return R.drawable.hockey;
		}

		else if (leagueId == 3) {
			// Fotboll
			return R.drawable.fotboll;
		}
		return R.drawable.sr_default_512_512;
	}
}
