/*
 * Holds the app-wide objects that activities and fragments reach through the static getInstance()
 * and its accessors. The constructor sets the settings and analytics context and builds the alarm,
 * broadcast and team modules. onCreate builds the image loader, and the first onActivityCreated
 * call sets up the data cache, starts and binds the player service, and builds the remaining
 * modules and the network handler. Until that call the channel, program, episode, category, start
 * and right-now modules and the network handler are null. The player model stays null until the
 * service connection delivers it.
 */
package se.sr.sport;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.util.Log;

import com.webimageloader.ImageLoader;

import java.io.File;

import se.sr.android.SRPlayerService;
import se.sr.android.SRSettings;
import se.sr.android.media.player.IPlayerController;
import se.sr.android.media.player.IPlayerModel;
import se.sr.android.media.player.PlayerModel;
import se.sr.android.metric.GATracker;
import se.sr.android.metric.MusicTracker;
import se.sr.sport.core.module.AlarmModule;
import se.sr.sport.core.module.BroadcastModule;
import se.sr.sport.core.module.CategoryModule;
import se.sr.sport.core.module.ChannelModule;
import se.sr.sport.core.module.EpisodeModule;
import se.sr.sport.core.module.ProgramModule;
import se.sr.sport.core.module.RightNowModule;
import se.sr.sport.core.module.StartModule;
import se.sr.sport.core.module.TeamModule;
import se.sr.sport.media.FetchCurrentImageHelper;
import se.sr.sport.media.ProgressHandler;
import se.sr.sport.net.cache.ContextSingleton;
import se.sr.sport.services.NetworkHandler;
import se.sr.sport.view.ErrorActivity;
import se.sr.sport.view.PlayerActivity;

public class SRApplication extends Application {

	private BroadcastModule _broadcastModule;
	private CategoryModule _categoryModule;
	private ChannelModule _channelModule;
	private EpisodeModule _episodeModule;
	private ProgramModule _programModule;
	private StartModule _startModule;
	private RightNowModule _rightNowModule;
	private TeamModule _teamModule;
	private AlarmModule _alarmModule;
	
	/**
	 * Set only by the service connection and cleared on disconnect, so playerModel() and
	 * playerController() return null before binding completes or after the service goes away.
	 */
	private IPlayerModel _playerModel;
	private NetworkHandler _networkHandler;
	private ImageLoader _imageLoader;
	/**
	 * Makes onActivityCreated run its setup once, even though every activity calls it; onTerminate
	 * resets it.
	 */
	private boolean _activityStarted;
	
	private static final String TAG = SRApplication.class.toString();
	
	/**
	 * Assigned in the constructor, so getInstance() works as soon as the platform has built the
	 * application object.
	 */
	private static SRApplication _instance;
	
	private ServiceConnection _connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			if (_playerModel != null)
				_playerModel = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to SRPlayerBinder and the service it returns to PlayerModel, so a
			// binder of any other type fails here with a ClassCastException.
			_playerModel = ((SRPlayerService.SRPlayerBinder) service).getService();
            
			PlayerModel pm =  ((PlayerModel) _playerModel);
			pm.setRemotePlayerCallbackActivity(PlayerActivity.class);
			pm.setMusicTrackerImplementation(new MusicTracker(_playerModel));
			pm.setProgressHandlerImplementation(new ProgressHandler(pm));
			pm.setFetchCurrentImageHelper(new FetchCurrentImageHelper(getApplicationContext()));
		}
	};

	/**
	 * Runs before onCreate, so the three modules built here exist from the start, unlike those
	 * built in onActivityCreated.
	 */
	public SRApplication() {
		SRSettings.setContext(this);
		
		_instance = this;
		
		GATracker.setContext(this);
		
		_alarmModule = new AlarmModule(this);
		_broadcastModule = new BroadcastModule(this);
		_teamModule = new TeamModule(this);
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "SRApplication create");
		super.onCreate();
		
		_activityStarted = false;
		
		// Builds the loader only once per application object.
		if (_imageLoader == null) {
		
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			int memClass = am.getMemoryClass();
			// getMemoryClass() is the per-app heap limit in megabytes, so the memory cache gets an
			// eighth of it; for example, 64 gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes (8 MB).
			int memoryCacheSize = 1024 * 1024 * memClass / 8;
	
			File dir = null;
			
			// getExternalCacheDir exists from API 8 on and may return null when external storage
			// is unavailable, so the internal cache directory is the fallback.
			if (Build.VERSION.SDK_INT > 7) {
				dir = getExternalCacheDir();
			}
			
			if (dir == null) {
				dir = getCacheDir();
			}
			
			File cacheDir = new File(dir, "web_images");
			
			// The disk cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes in the web_images
			// folder.
			_imageLoader = new ImageLoader.Builder(this).enableDiskCache(cacheDir, 10 * 1024 * 1024).enableMemoryCache(memoryCacheSize).build();
		}
	}
	
	public void onActivityCreated() {	
		if (!_activityStarted) {
			_activityStarted = true;
			
			//Initiate our file system for caching of data 
			ContextSingleton.getInstance().init(this, ContextSingleton.DiskCacheTypes.ExternalStorage);			
			
			Intent musicPlayerIntent = new Intent(this, PlayerModel.class);

			// The service is started before it is bound because binding with flags 0 does not
			// create the service; the start keeps it alive on its own, and the binding then
			// connects to it.
			startService(musicPlayerIntent);
			bindService(musicPlayerIntent, _connection, 0);
			
			_channelModule = new ChannelModule();
			_programModule = new ProgramModule();
			_episodeModule = new EpisodeModule();
			_categoryModule = new CategoryModule();
			_startModule = new StartModule();
			_rightNowModule = new RightNowModule();

			_networkHandler = NetworkHandler.getInstance();
			_networkHandler.init(this);
			// This lock is released again in onTerminate.
			_networkHandler.lockHighSpeedMode();
			
		}
	}
	
	
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		_activityStarted = false;
		_networkHandler.unlockHighSpeedMode();
	}
	
	/**
	 * Starts the activity that will handle the error that has occurred
	 * @param activity The activity that encountered the error
	 * @param errorMessage The message to log
	 */
	public void handleError(Activity activity, String errorMessage) {
		handleError(activity, errorMessage, false);
	}
	
	/**
	 * When restart is true the failing activity is left on the back stack under the error screen;
	 * otherwise it is finished after ErrorActivity is launched.
	 */
	public void handleError(Activity activity, String errorMessage, boolean restart) {
		Log.w(TAG, "Got error from: " + activity + " with message. " + errorMessage);
		Intent errorIntent = new Intent(activity, ErrorActivity.class);
		activity.startActivity(errorIntent);
		
		if (!restart)
			activity.finish();
	}
	
	public IPlayerModel playerModel() {
		return _playerModel;
	}
	
	public IPlayerController playerController() {
		return (IPlayerController)_playerModel;
	}
	
	public ChannelModule channelModule() {
		return _channelModule;
	}
	
	public ProgramModule programModule() {
		return _programModule;
	}
	
	public EpisodeModule episodeModule() {
		return _episodeModule;
	}
	
	public CategoryModule categoryModule() {
		return _categoryModule;
	}
	
	public StartModule startModule() {
		return _startModule;
	}
	
	public RightNowModule rightNowModule() {
		return _rightNowModule;
	}
	
	public TeamModule teamModule() {
		return _teamModule;
	}
	
	public AlarmModule alarmModule() {
		return _alarmModule;
	}
	
	public BroadcastModule broadcastModule() {
		return _broadcastModule;
	}
	
	public ImageLoader imageLoader() {
		return _imageLoader;
	}
	
	public static SRApplication getInstance() {
		return _instance;
	}
	
	public NetworkHandler getNetworkHandler() {
		return _networkHandler;
	}
	
	public String getVersion() {
		// Returns "0" when the package lookup fails.
		String versionName = "0";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Couldn't get version information", e);
			e.printStackTrace();
		}
		return versionName;
	}
	
	public int getBuildNumber() {
		// Returns 0 when the package lookup fails.
		int buildNumber = 0;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			buildNumber = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Couldn't get version information", e);
			e.printStackTrace();
		}
		return buildNumber;
	}
	
	@Override
	public void onLowMemory() {
		// Logs the free native heap converted from bytes to kilobytes, then blocks the calling
		// thread for two seconds; an interrupt only prints its stack trace.
		Log.e(TAG, String.format("Low memory warning issued. Releasing data and header cache from memory. \n Native heap free: %d kb", Debug.getNativeHeapFreeSize() / 1024));
		
		super.onLowMemory();
		
		try {
			Thread.sleep(2000);
		
		} 
		catch (InterruptedException e) {
	
			e.printStackTrace();
		}

	}
}
