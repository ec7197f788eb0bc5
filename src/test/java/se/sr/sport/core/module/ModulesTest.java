/*
 * Drives each data module of the app through its asynchronous call and checks the models it
 * delivers: today's broadcasts, the paged schedule, broadcasts of favourite teams, teams by
 * league, programs, episodes, the item playing now, start-page blurbs, and null for an unknown id
 * or a stopped server. Some tests work on models and utilities directly: Swedish date reading and
 * formatting under an English default locale, comparison and equality with fields missing, and the
 * cache of local channels. Each test begins with activityCreated from setUp, and a module's result
 * is read through await on a lambda that hands its argument to the module call.
 */
package se.sr.sport.core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import se.sr.android.models.LiveItem;
import se.sr.android.utilities.TimeUtilities;
import se.sr.sport.AppTest;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Channel;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.models.Team;
import se.sr.sport.models.TopBlurb;
import se.sr.sport.utilities.DateUtil;

/**
 * The data jobs through the app's modules, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		activityCreated();
	}

	/**
	 * Keeps the list order, so indexOf on the returned ids is also the position of that broadcast
	 * in the list passed in.
	 */
	private static List<Integer> ids(List<Broadcast> broadcasts) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Broadcast b : broadcasts) {
			ids.add(b.getID());
		}
		return ids;
	}

	@Test
	public void todaysBroadcastsHoldTheLiveMatchAndTheExtraShow() throws Exception {
		List<Broadcast> today = await(l -> _app.broadcastModule().getToday(_context, l));
		assertTrue(ids(today).containsAll(Arrays.asList(1001, -1)));
		assertFalse(ids(today).contains(1004));
		// Works only because ids keeps the order: the index of 1001 in the id list picks the same
		// broadcast out of today.
		Broadcast live = today.get(ids(today).indexOf(1001));
		assertEquals("AIK", live.getHomeTeam().getName());
		// Calendar.getInstance is called twice, so the live window must contain the current time
		// on both sides of the check.
		assertTrue(live.getStartTime().before(Calendar.getInstance()) && live.getStopTime().after(Calendar.getInstance()));
	}

	@Test
	public void tablaPagesHold25SortedBroadcasts() throws Exception {
		List<Broadcast> first = await(l -> _app.broadcastModule().getBroadcasts(_context, l, 1));
		List<Broadcast> second = await(l -> _app.broadcastModule().getBroadcasts(_context, l, 2));
		// Page 1 holds 25 and page 2 the remaining 5, 30 in all. The last of page 1 must start no
		// later than the first of page 2, so sorting must carry across the page boundary.
		assertEquals(25, first.size());
		assertEquals(5, second.size());
		assertFalse(first.get(24).getStartTime().after(second.get(0).getStartTime()));
	}

	@Test
	public void favouriteTeamsGetTheirBroadcasts() throws Exception {
		List<Team> hockey = await(l -> _app.teamModule().getTeamsForLeague(_context, l, 2));
		// indexOf depends on Team.equals. An anonymous subclass with id 25 serves as the probe, so
		// equals must match it against the loaded Team even though the two classes differ.
		Team hv71 = hockey.get(hockey.indexOf(new Team("HV71") {{ setId(25); }}));
		hv71.setIsFavorite(true);
		// The flag is set on the object and stored through updateFavorite before the favourites
		// query. That query must then return exactly these five ids, in this order.
		_app.teamModule().updateFavorite(hv71, true);
		List<Broadcast> games = await(l -> _app.broadcastModule().getBroadcastsForFavorites(_context, l, 1));
		assertEquals(Arrays.asList(1006, 1011, 1019, 1023, 1029), ids(games));
		// The home team of the first game must come back marked as a favourite, so the stored
		// choice has to reach the delivered models.
		assertTrue(games.get(0).getHomeTeam().isFavorite());
	}

	@Test
	public void teamsComeByLeague() throws Exception {
		List<Team> teams = await(l -> _app.teamModule().getTeamsForLeague(_context, l, 3));
		assertEquals(6, teams.size());
		for (Team t : teams) {
			assertEquals(3, t.getLeagueId());
		}
	}

	@Test
	public void programsOfACategoryAndOneProgramWithItsLatestEpisode() throws Exception {
		List<Program> sport = await(l -> _app.programModule().getProgramsForCategory(_context, 10, l));
		assertEquals(3, sport.size());
		assertEquals("Hockeykväll", sport.get(0).getName());

		// getProgram takes the id as a string and still delivers a list; the program is its first
		// element.
		List<Program> one = await(l -> _app.programModule().getProgram(_context, "179", l));
		Program program = one.get(0);
		assertEquals(10, program.getCategory().getId());
		assertEquals(5001, program.getLatest().getId());
	}

	@Test
	public void latestEpisodesAreDated() throws Exception {
		List<Episode> latest = await(l -> _app.episodeModule().getLatestEpisodes(_context, l));
		assertEquals(2, latest.size());
		assertEquals("Sportpodden #2", latest.get(0).getTitle());
		// Only the shape yyyy-MM-dd HH:mm:ss is checked. getFormattedDateForEpisodeList reads this
		// same shape further down.
		assertTrue(latest.get(0).getDateString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void rightNowNamesTheCurrentProgramNotTheNext() throws Exception {
		List<LiveItem> items = await(l -> _app.rightNowModule().getLiveItemForChannel(_context, "213", l));
		int hour = Calendar.getInstance(TimeZone.getTimeZone("Europe/Stockholm")).get(Calendar.HOUR_OF_DAY);
		// The expected program depends on the Stockholm hour. hour / 6 splits the day into four
		// six-hour blocks: blocks 0 and 2 (00-05, 12-17) expect 179, blocks 1 and 3 expect 4400.
		// For example, at 14:00, 14 / 6 = 2 and 2 % 2 = 0, so 179.
		assertEquals((hour / 6) % 2 == 0 ? 179 : 4400, items.get(0).getProgramID());
		assertEquals(1, items.size());
	}

	@Test
	public void topStoriesOfTheStartPage() throws Exception {
		List<TopBlurb> blurbs = await(l -> _app.startModule().getBlurbs(_context, l));
		assertEquals(1, blurbs.size());
		assertEquals("Derbyt direkt", blurbs.get(0).getTitle());
	}

	@Test
	public void unknownBroadcastAndFailedRequestGiveNull() throws Exception {
		// The explicit type argument is needed because assertNull takes Object, which gives await
		// no target type to infer from. After the server stops, a request that succeeds elsewhere
		// in this class must also deliver null rather than throw.
		assertNull(AppTest.<Broadcast>await(l -> _app.broadcastModule().getBroadcast(_context, l, 999)));
		_server.stop();
		assertNull(AppTest.<Team>await(l -> _app.teamModule().getTeamsForLeague(_context, l, 2)));
	}

	@Test
	public void datesReadAndShowInSwedishTimeAndWordsOnAnyDevice() throws Exception {
		Locale device = Locale.getDefault();
		// The default locale is set to English to show that Swedish reading and formatting do not
		// follow the device locale. finally restores it so later tests in the same JVM keep
		// theirs.
		Locale.setDefault(Locale.ENGLISH);
		try {
			SimpleDateFormat swedish = new SimpleDateFormat("E d MMM yyyy 'kl' HH:mm", new Locale("sv", "SE"));
			swedish.setTimeZone(TimeZone.getTimeZone("Europe/Stockholm"));
			Date date = new Date(1354698000000L);
			// A date written with Swedish day and month words in Stockholm time must parse back
			// through getRawDate to the very same instant.
			assertEquals(date, TimeUtilities.getRawDate(swedish.format(date)));
			assertTrue(TimeUtilities.getFormattedDateForEpisodeList("2012-12-05 10:00:00").startsWith("5 dec"));
		} finally {
			Locale.setDefault(device);
		}
		TimeZone stockholm = TimeZone.getTimeZone("Europe/Stockholm");
		// Each /Date(...)/ string is converted in the Stockholm zone passed in, and the hour is
		// read there, not in the JVM's default zone.
		assertEquals(14, DateUtil.parseDateUTC("/Date(1341144000000)/", stockholm).get(Calendar.HOUR_OF_DAY));
		assertEquals(13, DateUtil.parseDateUTC("/Date(1356955200000)/", stockholm).get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void broadcastsAndLiveItemsCompareWithFieldsMissing() throws Exception {
		Broadcast undated = new Broadcast("Sportextra");
		Broadcast dated = new Broadcast("Derbyt");
		dated.setStartTime(Calendar.getInstance());
		// A broadcast with no start time must sort after one that has a start time, whichever side
		// compareTo is called on.
		assertTrue(undated.compareTo(dated) > 0 && dated.compareTo(undated) < 0);
		assertFalse(undated.equals(dated));
		assertFalse(dated.equals(null));

		LiveItem p1 = new LiveItem(132, "P1");
		LiveItem p3 = new LiveItem(164, "P3");
		// Checks antisymmetry: the sign from one call order must be the negation of the sign from
		// the other.
		assertEquals(-Integer.signum(p1.compareTo(p3)), Integer.signum(p3.compareTo(p1)));
		// Written with the full class name because the imported Broadcast is the sport model. This
		// one, built from empty strings and nulls, must report itself not fully populated.
		assertFalse(new se.sr.android.models.Broadcast(1, "P1", "", 0, null, "", null, 1, "", null, null).isFullyPopulated());
	}

	@Test
	public void cachedLocalChannelsAreFoundAgain() throws Exception {
		Channel local = new Channel("200", "P4 Göteborg", null, null);
		local.setType(Channel.ChannelType.LOCAL);
		Channel national = new Channel("132", "P1", null, null);
		national.setType(Channel.ChannelType.NATIONAL);
		_app.channelModule().saveCache(Arrays.asList(local, national));
		// Of the two saved channels only the LOCAL one may come back. The comparison is with a
		// one-element list, so an extra or duplicate entry also fails.
		assertEquals(Arrays.asList(local), _app.channelModule().getCachedLocals());
	}
}
