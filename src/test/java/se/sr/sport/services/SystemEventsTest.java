/*
 * Plays audio in the app, feeds it system signals through Robolectric shadows, then reads the
 * player model or the player fragment's state. The signals are Wi-Fi broadcasts after the
 * connectivity info is changed, a phone-state broadcast followed by call states, and focus changes
 * sent straight to the listener the app last registered with AudioManager. On-demand tests start
 * PlayerActivity with the latest episode of one program and wait until it plays; live tests go
 * through playLive. The last test counts losses through its own observer on the shared
 * NetworkHandler.
 */
package se.sr.sport.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;

import se.sr.sport.AppTest;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.view.PlayerActivity;
import se.sr.sport.view.PlayerFragment;

/**
 * What the system tells the app while it plays: network changes, calls and audio focus.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest extends AppTest {
	/**
	 * Set by playOnDemand so a test can reach its player fragment.
	 */
	private PlayerActivity _player;

	@Before
	public void appStarted() throws Exception {
		activityCreated();
	}

	private void playOnDemand() throws Exception {
		List<Program> program = await(l -> SRApplication.getInstance().programModule().getProgram(_context, "179", l));
		Episode episode = program.get(0).getLatest();
		// The episode is passed under a key equal to the Episode class name. setup runs the
		// activity through to resumed, and the helper returns only once the player model reports
		// playing.
		_player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("se.sr.sport.models.Episode", episode)).setup().get();
		waitFor(() -> _playerModel.isPlaying());
	}

	private AudioManager.OnAudioFocusChangeListener focus() {
		// Reads the listener from the last focus request, so it must be called after playback has
		// asked for focus; a later request would replace it.
		return shadowOf((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
	}

	/** The device changes the network and tells the registered Wi-Fi receiver. */
	private void network(NetworkInfo wifi) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is cleared and Wi-Fi set to the given info, null meaning none, so the app's
		// connectivity check sees only what this call sets.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		_context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		waitFor(() -> true);
		// The fixed 2.5-second sleep gives asynchronous handling of the broadcast time to finish
		// before the caller asserts.
		Thread.sleep(2500);
	}

	@Test
	public void thePlayerHearsWhenTheNetworkGoesAndComes() throws Exception {
		playOnDemand();
		PlayerFragment player = (PlayerFragment) _player.getSupportFragmentManager().findFragmentById(R.id.player_fragment_host);
		// The field is private and is read by reflection. Renaming _hasNetwork in PlayerFragment
		// makes getDeclaredField throw NoSuchFieldException.
		Field hasNetwork = PlayerFragment.class.getDeclaredField("_hasNetwork");
		hasNetwork.setAccessible(true);

		network(null);
		assertFalse(hasNetwork.getBoolean(player));
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(hasNetwork.getBoolean(player));
	}

	@Test
	public void aRingingCallMutesThePlayerUntilItEnds() throws Exception {
		playLive(132, "P1");
		// The broadcast is sent and drained before any call state is set. Each mute check then
		// follows its setCallState with no wait.
		_context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor(() -> true);
		TelephonyManager telephony = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(_playerModel.isMuted());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(_playerModel.isMuted());
	}

	@Test
	public void aTransientFocusLossMutesLiveAudio() throws Exception {
		playLive(132, "P1");
		// For live audio a transient loss only mutes, and playback goes on; contrast the on-demand
		// test below.
		focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(_playerModel.isMuted());
		assertTrue(_playerModel.isPlaying());
		focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(_playerModel.isMuted());
	}

	@Test
	public void aTransientFocusLossPausesOnDemandAudioAndAPermanentOneStops() throws Exception {
		playOnDemand();
		// One listener serves all three changes: a transient loss pauses, regained focus resumes,
		// and a permanent loss stops.
		AudioManager.OnAudioFocusChangeListener listener = focus();
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(_playerModel.isPaused());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(_playerModel.isPlaying());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(_playerModel.isStopped());
	}

	@Test
	public void wifiChangesInARowWithoutNetworkTellTheLossOnce() throws Exception {
		// A one-element array lets the anonymous observer count, since locals it captures must be
		// effectively final.
		final int[] lost = { 0 };
		INetworkObserver observer = new INetworkObserver() {
			@Override
			public void connectionLost() {
				lost[0]++;
			}

			@Override
			public void connectionEstablished() {
			}
		};
		// Added to the singleton, so it counts every loss reported from here on.
		NetworkHandler.getInstance().addObserver(observer);
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Three broadcasts arrive in a row with no network, yet after the wait exactly one loss
		// must have been reported.
		for (int i = 0; i < 3; i++) {
			_context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
		waitFor(() -> true);
		Thread.sleep(2500);
		assertEquals(1, lost[0]);
		// Leaves a connected Wi-Fi in place before the test ends.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
