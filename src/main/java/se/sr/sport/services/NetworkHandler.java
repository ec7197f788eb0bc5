/*
 * Singleton that watches connectivity and tells registered observers when the device loses or
 * regains a connection. init looks up the connectivity and WiFi managers, builds a WiFi lock and
 * registers a WifiReceiver. Each WiFi state broadcast then calls alertObservers, which cancels any
 * pending check and schedules a new one after 2 seconds. If the check finds no connection, it
 * notifies connectionLost and retries every 30 seconds until connected. It then notifies
 * connectionEstablished and stops. Observers are held weakly and pruned once collected.
 */
package se.sr.sport.services;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkHandler
{
    private Context _ctx;
    /**
     * Weak references let observers be collected without unregistering. The copy-on-write list
     * allows the removal of cleared references while it is being iterated.
     */
    private Collection<WeakReference<INetworkObserver>> _observers = new CopyOnWriteArrayList<WeakReference<INetworkObserver>>();
    private ConnectivityManager _cman;
    /**
     * True from alertObservers until a check finds a connection, covering the whole 30-second
     * retry chain.
     */
    private boolean _timerTaskRunning;
    private static NetworkHandler _instance;
    private TimerTask _currentTask;

    public static final String LOG_TAG = NetworkHandler.class.toString();

    private static final int CONNECTION_ALERT_START_TIMER = 2000; // In ms.
    
    private static final int CONNECTION_ALERT_CONTINOUS_TIMER = 30000; // In
                                                                       // ms.

    private WifiManager.WifiLock _wifiLock;
    private WifiReceiver _receiver;
    private WifiManager _wifiManager;
    
    /**
     * A fresh task is built each time because a TimerTask cannot be scheduled twice.
     */
    private TimerTask getTimerTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                // While there is no connection, each live observer gets connectionLost, and a new
                // task on a new Timer is stored in _currentTask. That lets alertObservers cancel
                // the retry chain.
                if (!hasNetworkConnection())
                {
                    Log.i(LOG_TAG, "Connection lost.");
                    for (WeakReference<INetworkObserver> objRef : _observers)
                    {
                        INetworkObserver observer = objRef.get();
                        if(observer == null) {
                            _observers.remove(objRef);
                        } else {
                            observer.connectionLost();
                        }
                    }
                    Timer timer = new Timer();
                    _currentTask = getTimerTask();
                    timer.schedule(_currentTask, CONNECTION_ALERT_CONTINOUS_TIMER);
                }
                else
                {
                    Log.i(LOG_TAG, "Connection found.");
                    for (WeakReference<INetworkObserver> objRef : _observers) 
                    {
                        INetworkObserver observer = objRef.get();
                        if(observer == null) { 
                            _observers.remove(objRef);
                        } else {
                            observer.connectionEstablished();
                        }
                    }
                    // Ends the chain; no retry is scheduled once a connection is seen.
                    _timerTaskRunning = false;
                }
            }
        }; 
    }

    private NetworkHandler()
    {

    }

    public void addObserver(INetworkObserver observer)
    {
        Log.d("NetworkDebug","OBSERVER ADDED: "+observer.toString());
        _observers.add(new WeakReference<INetworkObserver>(observer));
    }

    public synchronized void alertObservers()
    {
        if (_currentTask != null && _timerTaskRunning)
        {
            _currentTask.cancel();
        }
        Timer timer = new Timer();
        // Kept so the next call cancels this check, or the retry that it schedules, before it runs.
        _currentTask = getTimerTask();
        timer.schedule(_currentTask, CONNECTION_ALERT_START_TIMER);
        
        _timerTaskRunning = true;
    }

    
    public void init(final Context ctx)
    {
        _ctx = ctx;
        _cman = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The high-performance lock mode is used on API 12 and later, with full mode on older
        // versions.
        int lockMode = WifiManager.WIFI_MODE_FULL;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            lockMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
        }

        _wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        
        // Without a WiFi manager, _wifiLock and _receiver stay null and no WiFi broadcasts trigger
        // checks.
        if(_wifiManager != null)
        {
            _wifiLock = _wifiManager.createWifiLock(lockMode, "SRWifiLock");
            
            _receiver = new WifiReceiver(this);
            ctx.registerReceiver(_receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
        else
        {
            Log.w(LOG_TAG,"Unable to instantiate WiFi-manager: was null.");
        }
    }

    public static synchronized NetworkHandler getInstance()
    {
        if (_instance == null)
        {
            _instance = new NetworkHandler();
        }
        return _instance;
    }

    public Context getContext()
    {
        return _ctx;
    }

    /**
     * Acquires only when the lock is not already held; a second call just logs an error.
     */
    public void lockHighSpeedMode()
    {
        if (!_wifiLock.isHeld())
        {
            _wifiLock.acquire();
        }
        else
        {
            Log.e(LOG_TAG, "Unable to aquire WIFI lock for high speed!");
        }
    }

    public void unlockHighSpeedMode()
    {
        if (_wifiLock != null && _wifiLock.isHeld())
        {
            _wifiLock.release();
        }
    }

    public WifiManager getWifiManager()
    {
        return _wifiManager;
    }
    
    /**
     * Connected when either the mobile or the WiFi network reports CONNECTED. Before init there is
     * no ConnectivityManager, so this reports true.
     */
    public boolean hasNetworkConnection()
    {
        // Assume connected when the status cannot be determined.
        boolean connected = true;
        if (_cman != null)
        {
            NetworkInfo mobi = _cman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = _cman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobi == null || mobi.getState() != NetworkInfo.State.CONNECTED) && (wifi == null || wifi.getState() != NetworkInfo.State.CONNECTED))
            {
                connected = false;
            }
        }
        else
        {
            Log.w(LOG_TAG, "Unable to determine connection status. No ConnectivityManager identified.");
        }
        return connected;
    }

    /**
     * Removes the first reference whose target is the same object; when none matches, remove(null)
     * leaves the list unchanged.
     */
    public void removeObservers(INetworkObserver observer)
    {
        WeakReference<INetworkObserver> toRemove = null;
        for(WeakReference<INetworkObserver> o : _observers)
        {
            if(o.get() == observer)
            {
                toRemove = o;
                break;
            }
        }
        _observers.remove(toRemove);
    }
}
