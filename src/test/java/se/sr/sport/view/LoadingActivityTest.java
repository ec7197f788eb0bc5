/*
 * Checks the launch path. The launcher intent must resolve to LoadingActivity, which first
 * requests the broadcasts API sorted by local start time, then starts MainActivity and finishes.
 * MainActivity is built from that started intent, and its action bar must hold four tabs, the
 * third titled Tablå.
 */
package se.sr.sport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.sr.sport.AppTest;
import se.sr.sport.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppTest {

	@Test
	public void launcherFetchesTodayThenOpensMain() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("se.sr.sport");
		assertEquals(LoadingActivity.class.getName(), org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
			.resolveActivity(launch, 0).activityInfo.name);

		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Waiting for isFinishing makes the request and next-activity checks run only after the
		// loading work is done.
		waitFor(() -> controller.get().isFinishing());

		// Index 0 means this must be the first request the server saw in the test; only the prefix
		// is checked, so any fromDate value passes.
		assertTrue(_server.requests().get(0).startsWith("/api/v2/sport/broadcasts?format=json&sort=localstarttime&fromDate="));
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Built from the exact intent LoadingActivity sent, so whatever extras it carries reach
		// MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		assertEquals("Tabl\u00e5", main.getSupportActionBar().getTabAt(2).getText());
	}
}
