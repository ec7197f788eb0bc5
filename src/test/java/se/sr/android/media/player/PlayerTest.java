/*
 * Drives playback through the real player service bound in AppTest: screens open PlayerActivity
 * with an Episode or LiveItem extra, openPlayer waits until the model reports playing, and
 * assertions read the model's URI and state and the Tracker log. Notification buttons are pressed
 * by fetching their existing PendingIntents and passing the saved intent to onStartCommand.
 * Private fields of the service, its dispatcher and the Player singleton are read by reflection to
 * check volume and registered listeners.
 */
package se.sr.android.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.sr.android.SRPlayerService;
import se.sr.android.event.Event;
import se.sr.android.event.EventDispatcher;
import se.sr.android.models.Info;
import se.sr.android.models.LiveItem;
import se.sr.sport.AppTest;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.media.FetchCurrentImageHelper;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.view.BroadcastActivity;
import se.sr.sport.view.PlayerActivity;
import se.sr.sport.view.SettingsActivity;

/**
 * Playback through the app's own wiring: SRApplication binds the real PlayerModel, the player
 * screen is opened with the extras the app's screens give it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {
	@Before
	public void appStarted() throws Exception {
		activityCreated();
	}

	private Activity openPlayer(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume; the wait then covers the
		// background work that starts playback.
		Activity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		waitFor(() -> _playerModel.isPlaying());
		return player;
	}

	private static Intent playerIntent(String key, java.io.Serializable item) {
		return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(key, item);
	}

	private Episode latest(String programId) throws Exception {
		List<Program> program = await(l -> _app.programModule().getProgram(_context, programId, l));
		return program.get(0).getLatest();
	}

	/** Sends a notification button's PendingIntent; the device delivers it to the service. */
	private void pressRemote(int action) throws Exception {
		// FLAG_NO_CREATE returns the PendingIntent already registered with this request code, or
		// null, so the action must be one the player's notification set up; its saved intent goes
		// straight to onStartCommand.
		PendingIntent button = PendingIntent.getService(_context, action, new Intent(_context, PlayerModel.class), PendingIntent.FLAG_NO_CREATE);
		_playerModel.onStartCommand(shadowOf(button).getSavedIntent(), 0, 1);
	}

	@Test
	public void liveMatchFromTheBroadcastPageWithNotificationAndMicroBar() throws Exception {
		List<Broadcast> today = await(l -> _app.broadcastModule().getToday(_context, l));
		Broadcast match = null;
		for (Broadcast b : today) {
			if (b.getID() == 1001) {
				match = b;
			}
		}
		Activity page = Robolectric.buildActivity(BroadcastActivity.class,
			new Intent(_context, BroadcastActivity.class).putExtra(Broadcast.SERIALIZED_NAME, match)).setup().get();
		page.findViewById(R.id.broadcast_general_information_listen).findViewById(R.id.label).performClick();
		// The listen label starts the player screen; that intent is taken from the page and opened
		// here.
		openPlayer(shadowOf(page).getNextStartedActivity());

		assertTrue(_playerModel.isLive());
		// The URL ends in lo because no quality is stored, and getQualityLevel maps the default
		// index 0 to the first level.
		assertEquals("http://stream.example/topsy/direkt/132-lo.mp3", _playerModel.getUri());
		assertTrue(_server.requests().contains("/api/v2/scheduledepisodes/rightnow?format=json&channelid=132"));
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("/app/direkt/132"));

		// Seeking a live stream is expected to show the problem_seeking toast.
		_playerModel.seek(0.5f);
		assertEquals(_context.getString(R.string.problem_seeking), ShadowToast.getTextOfLatestToast());

		Activity other = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Another screen shows the micro player bar while something plays; its stop button stops
		// the model and brings back the play symbol.
		View bar = other.findViewById(R.id.micro_player);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(((TextView) bar.findViewById(R.id.micro_player_header)).getText().length() > 0);
		bar.findViewById(R.id.micro_symbol_stop).performClick();
		assertTrue(_playerModel.isStopped());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.micro_symbol_play).getVisibility());
	}

	@Test
	public void onDemandEpisodeSeeksAndObeysTheNotification() throws Exception {
		Episode episode = latest("179");
		openPlayer(playerIntent("se.sr.sport.models.Episode", episode));
		assertEquals("http://media.example/audio/ondemand/5001_a96.m4a", _playerModel.getUri());

		// AppTest gives every source a 600000 ms duration, so 0.5 targets half of it; the wait
		// needs seeking done and a position of at least 300.
		_playerModel.seek(0.5f);
		waitFor(() -> !_playerModel.isSeeking() && _playerModel.getPosition() >= 300);

		// Each request code selects one notification button; the states asserted after each show
		// pause, play, then stop.
		pressRemote(201);
		assertTrue(_playerModel.isPaused());
		pressRemote(202);
		assertTrue(_playerModel.isPlaying());
		pressRemote(203);
		assertTrue(_playerModel.isStopped());
	}

	@Test
	public void podEpisodePausesAndPlaysFromThePlayerButton() throws Exception {
		Episode episode = latest("4383");
		Activity player = openPlayer(playerIntent("se.sr.sport.models.Episode", episode));
		assertEquals("http://media.example/audio/pod/7002.mp3", _playerModel.getUri());

		View playPause = player.findViewById(R.id.player_activity_start_button);
		playPause.performClick();
		assertTrue(_playerModel.isPaused());
		playPause.performClick();
		assertTrue(_playerModel.isPlaying());
	}

	@Test
	public void aStreamThatFailsIsReportedAsAnError() throws Exception {
		// The shadow player throws this IOException when given the pod URL, so playback never
		// starts and openPlayer's wait would time out; the test waits for the failure in the
		// Tracker log instead.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.example/audio/pod/7002.mp3"), new IOException("gone"));
		Episode episode = latest("4383");
		Robolectric.buildActivity(PlayerActivity.class, playerIntent("se.sr.sport.models.Episode", episode)).setup();
		waitFor(() -> ShadowLog.getLogsForTag("Tracker").stream().anyMatch(item -> item.msg.contains("appfel/sandning_failed")));
		assertFalse(_playerModel.isPlaying());
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The listeners that the player service holds for an event. */
	@SuppressWarnings("unchecked")
	private Set<Object> listeners(Event event) throws Exception {
		// The dispatcher is private in SRPlayerService and its listener map is declared on
		// EventDispatcher's superclass, so both are read by reflection; get gives null for an
		// event with no entry.
		EventDispatcher dispatcher = (EventDispatcher) field(SRPlayerService.class, _playerModel, "_dispatcher");
		Map<Event, Set<Object>> all = (Map<Event, Set<Object>>) field(EventDispatcher.class.getSuperclass(), dispatcher, "_listeners");
		return all.get(event);
	}

	@Test
	public void aMuteHoldsForTheNextStreamAndAStoppedPlayerTakesLaterEvents() throws Exception {
		// A device's new media player plays at full volume until it is told otherwise.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> created.setVolume(1f, 1f));
		// Muting before the stream starts means the new MediaPlayer, set to full volume by the
		// create listener, must still end at left volume 0.
		_playerModel.mute();
		playLive(132, "P1");
		Object player = field(Player.class, null, "_instance");
		assertEquals(0f, shadowOf((MediaPlayer) field(Player.class, player, "_player")).getLeftVolume(), 0f);

		_playerModel.stop();
		// A seek completion arriving after stop must not restart playback, while play(null) still
		// starts it again.
		_playerModel.onSeekComplete();
		assertTrue(_playerModel.isStopped());
		_playerModel.play(null);
		waitFor(() -> _playerModel.isPlaying());
	}

	@Test
	public void aDestroyedServiceLeavesItsPlayerDeaf() throws Exception {
		playLive(132, "P1");
		Object player = field(Player.class, null, "_instance");
		// After onDestroy the Player singleton must be gone from the NEW_AUDIO listeners.
		_playerModel.onDestroy();
		assertFalse(listeners(PlayerEvent.NEW_AUDIO).contains(player));
	}

	@Test
	public void aPausedScreenNoLongerHearsThePlayer() throws Exception {
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		// A resumed screen listens for PLAY_STATUS, drops out on pause and is added again on
		// resume.
		assertTrue(listeners(PlayerEvent.PLAY_STATUS).contains(screen.get()));
		screen.pause();
		assertFalse(listeners(PlayerEvent.PLAY_STATUS).contains(screen.get()));
		screen.resume();
		assertTrue(listeners(PlayerEvent.PLAY_STATUS).contains(screen.get()));
	}

	@Test
	public void aLiveImageFallsBackWhenTheProgramHasNoSocialImage() throws Exception {
		LiveItem live = new LiveItem(132, "P1");
		live.setChannelInfo(new Info(132, "P1"));
		live.setProgramId(4401);
		live.setImage("http://media.example/img/live-132.png");
		_playerModel.setCurrent(live);
		_playerModel.setCurrentLiveInfo(live);
		// The one-element array lets the callback, which can capture only an effectively final
		// variable, hand back the URL.
		final String[] url = { null };
		new FetchCurrentImageHelper(_context).fetchCurrentImageUrl(_playerModel, result -> url[0] = result);
		waitFor(() -> url[0] != null);
		assertEquals("http://media.example/img/live-132.png", url[0]);
	}
}
