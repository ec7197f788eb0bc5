/*
 * Follows favourites and reminders from the screens to the system: toggles and dialogs change the
 * alarm and team modules, pendingAlarms reads what the shadow AlarmManager holds, and fire removes
 * and sends one alarm as a device would. Broadcasts and teams are fetched anew from the modules'
 * list calls for each check. The tests cover choosing favourites, manual reminders, a fired
 * reminder's notification, the schedule alarm that adds automatic reminders, restoring after boot,
 * and cleaning up switched off reminders.
 */
package se.sr.sport.core.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.sr.sport.AppTest;
import se.sr.sport.MainActivity;
import se.sr.sport.R;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.view.BroadcastActivity;
import se.sr.sport.view.NotificationReciever;

/**
 * Favourite teams and reminders, from the toggle to the notification, with the system's alarms
 * and broadcasts delivered as a device delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends AppTest {
	private AlarmManager _manager;
	private ShadowAlarmManager _alarms;

	@Before
	public void setUp() {
		_manager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		_alarms = shadowOf(_manager);
	}

	/** The broadcast ids, or -2 for the schedule, of the pending alarms. */
	private List<Integer> pendingAlarms() {
		List<Integer> ids = new ArrayList<Integer>();
		// An alarm not aimed at ScheduleReciever maps to its broadcast_id extra, or -1 when that
		// extra is missing.
		for (ShadowAlarmManager.ScheduledAlarm alarm : _alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			ids.add(intent.getComponent().getClassName().equals(ScheduleReciever.class.getName()) ? -2 : intent.getIntExtra("broadcast_id", -1));
		}
		return ids;
	}

	/** The device fires the pending alarm that the filter picks. */
	private void fire(int id) throws Exception {
		// The loop walks a copy, so cancelling inside it can't change the list being walked.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(_alarms.getScheduledAlarms())) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			boolean schedule = intent.getComponent().getClassName().equals(ScheduleReciever.class.getName());
			// An id of -2 picks the schedule alarm; any other id picks a non-schedule alarm with
			// that broadcast_id.
			if (id == -2 ? schedule : !schedule && intent.getIntExtra("broadcast_id", -1) == id) {
				// The alarm is cancelled before sending, as a fired alarm leaves the pending list,
				// so pendingAlarms afterwards shows only what the receiver scheduled.
				_manager.cancel(alarm.operation);
				alarm.operation.send();
				// A condition that is already true still idles the main looper once, so the
				// receiver's work runs before fire returns.
				waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("No alarm " + id);
	}

	private Broadcast broadcast(int id) throws Exception {
		List<Broadcast> page = await(l -> _app.broadcastModule().getBroadcasts(_context, l, 1));
		for (Broadcast b : page) {
			if (b.getID() == id) {
				return b;
			}
		}
		throw new AssertionError("No broadcast " + id);
	}

	private Team team(int league, String name) throws Exception {
		// Teams are matched by name within the given league's list; a missing one fails the test.
		for (Team t : AppTest.<Team>await(l -> _app.teamModule().getTeamsForLeague(_context, l, league))) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		throw new AssertionError("No team " + name);
	}

	/**
	 * The device's own TabHost and TabSpec: Robolectric's shadows finds the tab widget only when the TabHost's
	 * context is an Activity, and a dialog's is not.
	 */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	@Test
	@Config(shadows = { DeviceTabHost.class, DeviceTabSpec.class })
	public void favouritesChosenInTheDialogShowInFavoriter() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(3));
		// The teams button appears only once the selected tab's content is added, hence the wait.
		waitFor(() -> main.findViewById(R.id.teams_button) != null);
		main.findViewById(R.id.teams_button).performClick();
		main.findViewById(R.id.manage_favorites_button).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView allsvenskan = (ListView) dialog.findViewById(R.id.allsvenskanView);
		// Rows load in the background; at least six must be there before the search for the team's
		// row.
		waitFor(() -> allsvenskan.getCount() >= 6);
		View aik = null;
		for (int i = 0; i < allsvenskan.getCount() && aik == null; i++) {
			// Rows are built fresh from the adapter rather than taken from the list's children, so
			// the search doesn't depend on which rows are laid out.
			View row = allsvenskan.getAdapter().getView(i, null, allsvenskan);
			TextView name = (TextView) row.findViewById(R.id.team_name);
			if (name != null && name.getText().toString().equals("AIK")) {
				aik = row;
			}
		}
		aik.findViewById(R.id.favorite_toggle_button).performClick();
		dialog.findViewById(R.id.choose_favorite_button).performClick();

		assertEquals("AIK", _app.teamModule().getFavoriteTeams().get(0).getName());
		assertTrue(pendingAlarms().contains(-2));
		ListView favoriter = (ListView) shown(main.findViewById(R.id.main_content), ListView.class);
		assertTrue(rowTexts(favoriter).contains("AIK"));
		main.findViewById(R.id.games_button).performClick();
		// The games button switches the shown list to matches; the wait ends once a row's home or
		// away text holds the expected team.
		waitFor(() -> rowTexts(favoriter).contains("Djurgården"));
	}

	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Team rows carry team_name and match rows home and away; only the views a row has are
			// read.
			for (int id : new int[] { R.id.team_name, R.id.home, R.id.away }) {
				if (row.findViewById(id) != null) {
					texts.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
		}
		return texts;
	}

	@Test
	public void manualReminderFromTheListThumbAndTheBroadcastPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(2));
		// The wait needs the list shown and holding more than 25 rows before rows are searched.
		waitFor(() -> shown(main.findViewById(R.id.main_content), ListView.class) != null
			&& ((ListView) shown(main.findViewById(R.id.main_content), ListView.class)).getCount() > 25);
		ListView list = (ListView) shown(main.findViewById(R.id.main_content), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView home = (TextView) row.findViewById(R.id.home);
			if (home != null && home.getText().toString().equals("IFK Göteborg")) {
				// Tapping the thumb of the row with the wanted home team is expected to turn on a
				// manual reminder for broadcast 1004.
				row.findViewById(R.id.broadcast_thumb).performClick();
			}
		}
		assertTrue(_app.alarmModule().getAlarm(1004).on);
		assertTrue(pendingAlarms().contains(1004));
		assertTrue(broadcast(1004).hasAlarm());

		Broadcast match = broadcast(1005);
		BroadcastActivity page = Robolectric.buildActivity(BroadcastActivity.class,
			new Intent(_context, BroadcastActivity.class).putExtra(Broadcast.SERIALIZED_NAME, match)).setup().get();
		// The reminder switch is the first child of its wrapper; checking it schedules the alarm
		// and marks the broadcast, unchecking undoes both.
		CompoundButton reminder = (CompoundButton) ((ViewGroup) page.findViewById(R.id.reminder_switch_wrap)).getChildAt(0);
		reminder.setChecked(true);
		assertTrue(pendingAlarms().contains(1005));
		assertTrue(broadcast(1005).hasAlarm());
		reminder.setChecked(false);
		assertFalse(pendingAlarms().contains(1005));
		assertFalse(broadcast(1005).hasAlarm());
	}

	@Test
	public void aFiredReminderNotifiesAndOpensTheBroadcast() throws Exception {
		_app.alarmModule().toggleManualAlarm(broadcast(1004), true);
		fire(1004);
		NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getNotification(1004) != null);
		Notification note = shadowOf(manager).getNotification(1004);

		// The content intent opens NotificationReciever, which is expected to start
		// BroadcastActivity carrying the same broadcast.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(NotificationReciever.class.getName(), open.getComponent().getClassName());
		NotificationReciever reciever = Robolectric.buildActivity(NotificationReciever.class, open).setup().get();
		Intent page = shadowOf(reciever).getNextStartedActivity();
		assertEquals(BroadcastActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1004, ((Broadcast) page.getSerializableExtra(Broadcast.SERIALIZED_NAME)).getID());
	}

	@Test
	public void automaticRemindersForAFavouritesMatches() throws Exception {
		Team aik = team(3, "AIK");
		aik.setIsFavorite(true);
		// The team is flagged on the object and in the module, then automatic alarms are switched
		// on, so firing the schedule alarm lets its receiver add reminders.
		_app.teamModule().updateFavorite(aik, true);
		_app.alarmModule().automaticAlarmsHasChanged(true);
		fire(-2);
		// The receiver is expected to add an alarm for 1008 and keep the schedule alarm pending,
		// but add none for 1001 or 1004.
		waitFor(() -> pendingAlarms().contains(1008));
		assertTrue(pendingAlarms().contains(-2));
		assertFalse(pendingAlarms().contains(1001));
		assertFalse(pendingAlarms().contains(1004));

		fire(1008);
		NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getNotification(1008) != null);
	}

	@Test
	public void rebootRestoresStoredReminders() throws Exception {
		_app.alarmModule().toggleManualAlarm(broadcast(1004), true);
		// Every alarm is cancelled, as a reboot clears them, while the module still holds the
		// stored reminder.
		for (ShadowAlarmManager.ScheduledAlarm alarm : _alarms.getScheduledAlarms()) {
			_manager.cancel(alarm.operation);
		}
		assertTrue(pendingAlarms().isEmpty());
		// The boot broadcast is expected to re-create the stored reminder and the schedule alarm.
		_context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> pendingAlarms().contains(1004));
		assertTrue(pendingAlarms().contains(-2));
	}

	@Test
	public void aSwitchedOffReminderStaysWhileEitherTeamIsAFavourite() throws Exception {
		_app.alarmModule().toggleManualAlarm(broadcast(1008), false);
		_app.alarmModule().toggleManualAlarm(broadcast(1004), false);
		Team aik = team(3, "AIK");
		// Both reminders are stored switched off; removeOffAlarmsFor with 14 and a list holding
		// only the league-3 team is expected to keep 1008's entry and drop 1004's.
		_app.alarmModule().removeOffAlarmsFor(14, Arrays.asList(aik));
		assertNotNull(_app.alarmModule().getAlarm(1008));
		assertNull(_app.alarmModule().getAlarm(1004));
	}
}
