/*
 * Checks the disk cache on its own against its expiry rules, then through the team module, where a
 * second call is served from disk and an expired entry is still used once the server is gone, and
 * checks that a new cache folder holds a .nomedia file.
 */
package com.fentarel.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.fentarel.function.Tuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import se.sr.sport.AppTest;
import se.sr.sport.models.Team;
import se.sr.sport.net.cache.ContextSingleton;

@RunWith(RobolectricTestRunner.class)
public class JSONDiskCacheTest extends AppTest {

	@Test
	public void keepsTheBodyUntilItExpiresAndTheStaleCopyForTimeZero() throws Exception {
		File file = File.createTempFile("cache", ".json");
		JSONDiskCache cache = new JSONDiskCache();
		// The temp file exists but is empty, so it counts as nothing stored.
		assertNull(cache.getValidCache(file.getAbsolutePath(), 1000L));
		cache.putCache(file.getAbsolutePath(), "{\"teams\":[]}", 5000L);

		Tuple<String, Long> fresh = cache.getValidCache(file.getAbsolutePath(), 1000L);
		assertEquals("{\"teams\":[]}", fresh.first);
		// 6000 is past the stored 5000, so the body is null but the stored expiry comes back; at
		// time 0 the 5000 is still ahead and the body is returned.
		Tuple<String, Long> expired = cache.getValidCache(file.getAbsolutePath(), 6000L);
		assertNull(expired.first);
		assertEquals(5000L, (long) expired.second);
		assertEquals("{\"teams\":[]}", cache.getValidCache(file.getAbsolutePath(), 0).first);
		assertNull(cache.getValidCache(file.getAbsolutePath() + ".missing", 0));
	}

	@Test
	public void aModuleIsServedFromDiskAndFallsBackOnTheStaleCopy() throws Exception {
		assertEquals(6, AppTest.<Team>await(l -> _app.teamModule().getTeamsForLeague(_context, l, 3)).size());
		assertEquals(6, AppTest.<Team>await(l -> _app.teamModule().getTeamsForLeague(_context, l, 3)).size());
		assertEquals(1, _server.requests().size());

		String url = "http://api.sr.se/api/v2/sport/teams?format=json&pagination=false&leagueid=3";
		File file = CacheUtils.getCacheFile(_context, "cache.apitask", url);
		// Reading at time 0 gets the body whatever its expiry, so it can be written back under a
		// new one.
		String body = new JSONDiskCache().getValidCache(file.getAbsolutePath(), 0).first;
		// An expiry of 1000 ms after the epoch is long past, so the entry is expired; with the
		// server stopped the module can answer only from that copy.
		new JSONDiskCache().putCache(file.getAbsolutePath(), body, 1000L);
		_server.stop();
		List<Team> stale = AppTest.<Team>await(l -> _app.teamModule().getTeamsForLeague(_context, l, 3));
		assertEquals(6, stale.size());
	}

	@Test
	public void aNewCacheFolderIsMarkedAsHoldingNoMedia() throws Exception {
		activityCreated();
		assertTrue(new File(ContextSingleton.getInstance().getTempDir(), ".nomedia").exists());
	}
}
