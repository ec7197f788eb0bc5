/*
 * Opens screens through Robolectric as a user reaches them and waits until their views show
 * content loaded through the app's modules. open builds an activity to resumed, next takes the
 * intent a click started so the following screen can be opened from it, and list finds the shown
 * ListView under the main content. The tests cover the main tabs with paging and the team pages,
 * program and episode pages, the pod tab's order, program lists by type, screens paused while
 * loading, failed loads that must let go of the loading dialog, and a match with no away team.
 */
package se.sr.sport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import se.sr.android.models.PlayableType;
import se.sr.sport.AppTest;
import se.sr.sport.MainActivity;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;

/**
 * Each screen opened as a user reaches it, showing its content from the app's own data path.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Takes the next intent started from the activity, so a click must come before each call.
	 */
	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static ListView list(Activity activity) {
		// May give null while a tab is still loading, which is why callers test it for null first.
		return (ListView) shown(activity.findViewById(R.id.main_content), ListView.class);
	}

	@Test
	public void mainScreenTabsShowTheirLists() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		ActionBar bar = main.getSupportActionBar();
		// The wrapper must exist and hold exactly three children before the extra section's
		// visibility is checked.
		waitFor(() -> main.findViewById(R.id.todays_wrapper) != null && ((ViewGroup) main.findViewById(R.id.todays_wrapper)).getChildCount() == 3);
		assertEquals(View.VISIBLE, main.findViewById(R.id.todays_extra).getVisibility());

		bar.selectTab(bar.getTabAt(1));
		// Tab 1 needs an adapter with at least three rows.
		waitFor(() -> list(main) != null && list(main).getAdapter() != null && list(main).getCount() >= 3);

		bar.selectTab(bar.getTabAt(2));
		waitFor(() -> list(main) != null && list(main).getCount() > 25);
		// The count after the first load is the baseline that the load-more click must exceed. The
		// click goes to the parent of the footer text.
		int firstPage = list(main).getCount();
		View footer = main.findViewById(R.id.load_more_text);
		((View) footer.getParent()).performClick();
		waitFor(() -> list(main).getCount() > firstPage);

		bar.selectTab(bar.getTabAt(3));
		// Tab 3 must show the teams button; pressing it must bring up the manage-favourites
		// button.
		waitFor(() -> main.findViewById(R.id.teams_button) != null && main.findViewById(R.id.teams_button).isShown());
		main.findViewById(R.id.teams_button).performClick();
		waitFor(() -> main.findViewById(R.id.manage_favorites_button) != null && main.findViewById(R.id.manage_favorites_button).isShown());
	}

	@Test
	public void programPageThenAllItsEpisodes() throws Exception {
		// Calls onActivityCreated on the application directly, then loads category 10 so a real
		// Program can be put in the intent.
		SRApplication.getInstance().onActivityCreated();
		List<Program> sport = await(l -> SRApplication.getInstance().programModule().getProgramsForCategory(RuntimeEnvironment.getApplication(), 10, l));
		// Index 1 must be the program whose page header shows SPORTEXTRA and whose latest episode
		// is titled as asserted below.
		Program sportextra = sport.get(1);
		ProgramActivity page = open(ProgramActivity.class, new Intent().putExtra("se.sr.sport.models.Program", sportextra));
		waitFor(() -> page.findViewById(R.id.program_top_container).isShown());
		assertEquals("SPORTEXTRA", ((TextView) page.findViewById(R.id.program_header)).getText().toString());
		assertEquals("Sportextra i går", ((TextView) page.findViewById(R.id.latest_episode_title)).getText().toString());
		waitFor(() -> ((ViewGroup) page.findViewById(R.id.other_programs)).getChildCount() > 0);

		ViewGroup rows = (ViewGroup) page.findViewById(R.id.latest_episode_container);
		// The last child of the latest-episode container is clicked; EpisodesActivity is then
		// built from the intent that click started.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		EpisodesActivity episodes = open(EpisodesActivity.class, next(page));
		assertEquals(2, episodes.getSupportActionBar().getTabCount());
		// The list found under the episode content must reach exactly two episodes.
		waitFor(() -> shown(episodes.findViewById(R.id.episode_list_content), ListView.class) != null
			&& ((ListView) shown(episodes.findViewById(R.id.episode_list_content), ListView.class)).getCount() == 2);
	}

	@Test
	public void thePodTabShowsTheNewestEpisodeFirstWhateverOrderItIsGiven() throws Exception {
		activityCreated();
		List<Program> program = await(l -> _app.programModule().getProgram(_context, "4383", l));
		Program pod = program.get(0);
		EpisodesActivity episodes = open(EpisodesActivity.class, new Intent().putExtra("se.sr.sport.models.Program", pod));
		List<Episode> oldestFirst = await(l -> _app.episodeModule().getEpisodesForProgram(_context, pod, PlayableType.POD, l));
		// The episodes are reversed so the oldest comes first and then handed straight to the
		// fragment found by tag. Since the adapter's first item must still be the newest,
		// showEpisodes has to do the ordering itself.
		Collections.reverse(oldestFirst);
		((EpisodesPodFragment) episodes.getSupportFragmentManager().findFragmentByTag("pod_episode")).showEpisodes(oldestFirst);
		ListView list = (ListView) episodes.findViewById(R.id.simple_listview);
		assertEquals("Sportpodden #2", ((Episode) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void latestShowsThenAnEpisodeWithItsDate() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		ViewGroup segment = (ViewGroup) main.findViewById(R.id.startpage_segment1);
		// The first row of the first start-page segment opens the list of latest episodes.
		segment.getChildAt(0).performClick();
		EpisodeListActivity latest = open(EpisodeListActivity.class, next(main));
		ListView list = (ListView) latest.findViewById(R.id.simple_listview);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);

		// The row comes from the adapter with no recycled view and is never attached to the list,
		// so the click starts a screen only if getView itself attaches the click handling.
		View row = list.getAdapter().getView(0, null, list);
		row.performClick();
		EpisodeActivity episode = open(EpisodeActivity.class, next(latest));
		assertTrue(((TextView) episode.findViewById(R.id.episode_header)).getText().length() > 0);
	}

	@Test
	public void aProgramPageListsOtherProgramsOfItsOwnCategory() throws Exception {
		// Given only a program id, the page must load the program and then request programs of
		// category 11.
		ProgramActivity page = open(ProgramActivity.class, new Intent().putExtra("programID", "4401"));
		waitFor(() -> page.findViewById(R.id.program_top_container).isShown());
		waitFor(() -> _server.requests().stream().anyMatch(r -> r.contains("programcategoryid=11")));
	}

	@Test
	public void programListsStartedWithATypeShowThatType() throws Exception {
		ProgramsActivity archive = open(ProgramsActivity.class, new Intent().putExtra("type", "archive"));
		ListView list = (ListView) archive.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Exactly one program for the archive type; programNames is shared from
		// SettingsSearchAndLinksTest.
		assertEquals(Collections.singletonList("Bandyradion"), SettingsSearchAndLinksTest.programNames(archive));
	}

	@Test
	public void screensPausedWhileLoadingAreFilledWhenTheyResume() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		// A task blocked on the latch is queued on the serial executor, so AsyncTasks that the
		// screens run there wait behind it. The screens are paused and resumed while their loads
		// cannot finish.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		ActivityController<ProgramActivity> program;
		ActivityController<ProgramsActivity> programs;
		ActivityController<MainActivity> main;
		try {
			program = Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("programID", "179")).setup();
			program.pause().resume();
			programs = Robolectric.buildActivity(ProgramsActivity.class, new Intent().putExtra("type", "category").putExtra("id", "10")).setup();
			programs.pause().resume();
			main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
			main.get().getSupportActionBar().selectTab(main.get().getSupportActionBar().getTabAt(1));
			// Only the tab's list view must exist before the pause; its adapter may still be
			// empty.
			waitFor(() -> list(main.get()) != null);
			main.pause().resume();
		} finally {
			// countDown in finally frees the executor even if building a screen throws, so no
			// blocked queue is left behind.
			hold.countDown();
		}

		// Once released, each screen must fill even though its data arrives after its resume.
		waitFor(() -> program.get().findViewById(R.id.program_top_container).isShown());
		ListView list = (ListView) programs.get().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		waitFor(() -> list(main.get()) != null && list(main.get()).getAdapter() != null);
	}

	@Test
	public void screensWhoseDataFailsLetGoOfTheLoadingDialog() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		// Today's rows load first; then the server stops, so the request for tab 2 fails and the
		// latest dialog must end up hidden.
		waitFor(() -> main.findViewById(R.id.todays_wrapper) != null && ((ViewGroup) main.findViewById(R.id.todays_wrapper)).getChildCount() == 3);
		_server.stop();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		ProgramsActivity others = open(ProgramsActivity.class,
			new Intent().putExtra("type", "category").putExtra("id", "10").putExtra("otherPrograms", true));
		// An other-programs list whose fetch fails must also hide its dialog and show no programs.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(SettingsSearchAndLinksTest.programNames(others).isEmpty());
	}

	@Test
	public void aMatchPageWithOnlyAHomeTeamShowsNoTeams() throws Exception {
		activityCreated();
		Broadcast match = null;
		for (Broadcast b : AppTest.<Broadcast>await(l -> _app.broadcastModule().getBroadcasts(_context, l, 1))) {
			// If no broadcast has id 1005, match stays null and setAwayTeam throws
			// NullPointerException.
			if (b.getID() == 1005) {
				match = b;
			}
		}
		match.setAwayTeam(null);
		BroadcastActivity page = open(BroadcastActivity.class, new Intent().putExtra(Broadcast.SERIALIZED_NAME, match));
		// With only the home team left, the teams section must be GONE.
		assertEquals(View.GONE, page.findViewById(R.id.broadcast_teams).getVisibility());
	}
}
