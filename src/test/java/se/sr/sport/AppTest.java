package se.sr.sport;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.fentarel.function.IResultListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import se.sr.android.media.player.PlayerModel;
import se.sr.android.models.Info;
import se.sr.android.models.LiveItem;
import se.sr.sport.view.PlayerActivity;
import standin.ApiStandIn;

/**
 * Base of the tests that run the app against the stand-in API server, reached through the JVM's
 * proxy setting as a device's network proxy would.
 */
public abstract class AppTest {
	protected ApiStandIn _server;
	protected PlayerModel _playerModel;
	protected Application _context;
	protected SRApplication _app;

	/**
	 * The device's part: the server, and the running player service that a bind reaches, as
	 * startService makes it on a device.
	 */
	@Before
	public void startServer() throws Exception {
		newProcess();
		_server = new ApiStandIn().useAsProxy();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		_context = RuntimeEnvironment.getApplication();
		_app = SRApplication.getInstance();
		_playerModel = Robolectric.buildService(PlayerModel.class).create().get();
		shadowOf(_context).setComponentNameAndServiceForBindService(new ComponentName(_context, PlayerModel.class), _playerModel.onBind(null));
	}

	/**
	 * What a test played ends with it, as it does when a device's app ends: the player stops, and
	 * its progress thread, which posts to the main looper that the next test shares, is done.
	 */
	@After
	public void stopServer() throws Exception {
		_server.stop();
		Field thread = PlayerModel.class.getDeclaredField("_progressThread");
		thread.setAccessible(true);
		Thread progress = (Thread) thread.get(_playerModel);
		_playerModel.stop();
		if (progress != null) {
			progress.join(5000);
			assertFalse("The player's progress thread outlived its test", progress.isAlive());
		}
	}

	/**
	 * Each test is a new process: the process-wide singletons that hold a service, a context or a
	 * cached setting start empty, as they do when a device starts the app.
	 */
	private static void newProcess() throws Exception {
		Object[][] singletons = { { "se.sr.android.media.player.Player", "_instance", null },
			{ "se.sr.sport.services.NetworkHandler", "_instance", null }, { "se.sr.sport.net.cache.ContextSingleton", "m_instance", null },
			{ "se.sr.sport.SRSportSettings$Reminders", "_hasCache", false } };
		for (Object[] singleton : singletons) {
			Field field = Class.forName((String) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			field.set(null, singleton[2]);
		}
	}

	/** Runs the main looper until the condition holds: AsyncTasks finish on a background thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Calls a module with a listener and waits for the list it hands back. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> await(Consumer<IResultListener<List<T>>> call) throws Exception {
		final Object[] result = { null, false };
		call.accept(list -> {
			result[0] = list;
			result[1] = true;
		});
		waitFor(() -> (Boolean) result[1]);
		return (List<T>) result[0];
	}

	/** The first shown view of a type under a root, depth first. */
	public static View shown(View view, Class<?> type) {
		if (type.isInstance(view) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the first activity does: the app's modules, and the player service bound. */
	public static void activityCreated() throws Exception {
		SRApplication.getInstance().onActivityCreated();
		waitFor(() -> SRApplication.getInstance().playerModel() != null);
	}

	/** Opens the player on a channel's live stream, as a top story does, and waits for the sound. */
	public void playLive(int channelId, String name) throws Exception {
		LiveItem live = new LiveItem(channelId, name);
		live.setChannelInfo(new Info(channelId, name));
		Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("se.sr.android.models.LiveItem", live)).setup();
		waitFor(() -> _playerModel.isPlaying());
	}
}
