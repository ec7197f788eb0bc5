/*
 * Walks through settings, search, the error screen and the outgoing links on the real screens. row
 * finds a start-page row by the start of its label, text reads a TextView's string, and
 * programNames reads the Program items of a ProgramsActivity list; ScreensTest uses it as well.
 * The settings test picks live and on-demand quality from dialog items and toggles the switch that
 * decides whether alarms are scheduled on pause. It ends by playing live audio to show the chosen
 * quality reaches the stream address.
 */
package se.sr.sport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import se.sr.sport.AppTest;
import se.sr.sport.MainActivity;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Program;

/**
 * Settings, search, the error screen and the web links, each reached as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchAndLinksTest extends AppTest {

	private static View row(Activity activity, int sectionId, String text) {
		ViewGroup section = (ViewGroup) activity.findViewById(sectionId);
		// Matches by prefix, so the first child whose label starts with the text wins. Children
		// without that label view are skipped, and no match fails with AssertionError.
		for (int i = 0; i < section.getChildCount(); i++) {
			TextView label = (TextView) section.getChildAt(i).findViewById(R.id.startpage_listview_item_text);
			if (label != null && label.getText().toString().startsWith(text)) {
				return section.getChildAt(i);
			}
		}
		throw new AssertionError("No row " + text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsStoreQualityAndRemindersAndTheLiveChoiceReachesTheStream() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		row(main, R.id.startpage_segment4, "Inställningar").performClick();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		SettingsActivity settings = controller.get();
		// The build label must end with version and build number in the form " 1.0 (1)".
		assertTrue(text(settings, R.id.buildnumber).endsWith(" 1.0 (1)"));
		// Live quality reads Låg before any choice is made.
		assertEquals("Låg", text(settings, R.id.live_settings_text));

		settings.findViewById(R.id.live_settings_container).performClick();
		// clickOnItem picks by position in the latest alert dialog: item 3 of the live list gives
		// Hög, and item 2 of the on-demand list gives Mellan.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("Hög", text(settings, R.id.live_settings_text));
		settings.findViewById(R.id.ondemand_settings_container).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Mellan", text(settings, R.id.ondemand_settings_text));

		((CompoundButton) settings.findViewById(R.id.inline_switch)).setChecked(false);
		// Alarms are checked only after pause, since that is when the switch takes effect. Off
		// leaves no scheduled alarm and turns automatic reminders off; on schedules at least one.
		controller.pause();
		AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertFalse(SRSportSettings.Reminders.automaticReminder());
		controller.resume();
		((CompoundButton) settings.findViewById(R.id.inline_switch)).setChecked(true);
		controller.pause();
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// activityCreated runs only after the settings changes. The expected stream address ends
		// in -hi, matching the Hög choice.
		activityCreated();
		playLive(132, "P1");
		assertEquals("http://stream.example/topsy/direkt/132-hi.mp3", _playerModel.getUri());
	}

	static List<String> programNames(ProgramsActivity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		// Gives an empty list, not an error, while the list has no adapter yet; each item is cast
		// to Program.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((Program) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void searchFromAnyScreenListsTheMatchingPrograms() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Search must be accepted from a screen that does not itself show results.
		assertTrue(settings.onSearchRequested());
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(settings.getPackageName());
		// GET_META_DATA is needed so that the resolved activity's metaData holds the searchable
		// key.
		ActivityInfo target = settings.getPackageManager().resolveActivity(search, PackageManager.GET_META_DATA).activityInfo;
		assertEquals(ProgramsActivity.class.getName(), target.name);
		assertTrue(target.metaData.containsKey("android.app.searchable"));

		// The app-data bundle carries the type and a title prefix; the action bar title becomes
		// the prefix followed by the query.
		Bundle appData = new Bundle();
		appData.putString("type", "search");
		appData.putString("title", "Sökresultat för ");
		ProgramsActivity found = Robolectric.buildActivity(ProgramsActivity.class,
			new Intent(search).putExtra(SearchManager.QUERY, "Hockey").putExtra(SearchManager.APP_DATA, appData)).setup().get();
		waitFor(() -> programNames(found).size() == 2);
		assertEquals("Sökresultat för Hockey", found.getSupportActionBar().getTitle());
		assertTrue(programNames(found).contains("Sportextra"));

		// A query with no hits must give an adapter with no programs, and the screen stays open
		// instead of finishing.
		ProgramsActivity none = Robolectric.buildActivity(ProgramsActivity.class,
			new Intent(search).putExtra(SearchManager.QUERY, "curling").putExtra(SearchManager.APP_DATA, appData)).setup().get();
		waitFor(() -> ((ListView) none.findViewById(android.R.id.list)).getAdapter() != null);
		assertTrue(programNames(none).isEmpty());
		assertFalse(none.isFinishing());
	}

	@Test
	public void aFailedFetchOpensTheErrorScreenWhichTellsOfNoConnection() throws Exception {
		// The fetch for id 999 fails, so the page finishes and starts ErrorActivity.
		ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("programID", "999")).setup().get();
		waitFor(() -> program.isFinishing());
		Intent error = shadowOf(program).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) program.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are cleared before the error screen is built, so it must show the
		// no-connection message.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
		assertEquals(screen.getString(R.string.error_no_connection), text(screen, R.id.error_message));
	}

	private static void assertOpens(Activity activity, String url) {
		// Takes the next started intent and requires a view action with exactly the given address.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void webLinksOpenTheirPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		row(main, R.id.startpage_segment5, "Besök webbplatsen").performClick();
		assertOpens(main, "http://radio.example/sport");

		SRApplication app = SRApplication.getInstance();
		List<Program> sport = await(l -> app.programModule().getProgramsForCategory(RuntimeEnvironment.getApplication(), 10, l));
		ProgramActivity page = Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("se.sr.sport.models.Program", sport.get(0))).setup().get();
		// The visit container fills only after the program loads, so the wait comes before the
		// click on its first child.
		waitFor(() -> ((ViewGroup) page.findViewById(R.id.visit_program_container)).getChildCount() > 0);
		((ViewGroup) page.findViewById(R.id.visit_program_container)).getChildAt(0).performClick();
		assertOpens(page, "http://radio.example/hockeykvall");

		Broadcast match = null;
		for (Broadcast b : AppTest.<Broadcast>await(l -> app.broadcastModule().getBroadcasts(RuntimeEnvironment.getApplication(), l, 1))) {
			// Keeps the last broadcast with id 1004. If none matches, match stays null and goes
			// into the intent as null.
			match = b.getID() == 1004 ? b : match;
		}
		BroadcastActivity broadcast = Robolectric.buildActivity(BroadcastActivity.class,
			new Intent().putExtra(Broadcast.SERIALIZED_NAME, match)).setup().get();
		broadcast.findViewById(R.id.broadcast_read_more_link).performClick();
		assertOpens(broadcast, "http://radio.example/sport/statistik");
	}
}
