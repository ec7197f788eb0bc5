/*
 * Forwards every broadcast it receives to NetworkHandler.alertObservers, which schedules a delayed
 * connectivity check.
 */
package se.sr.sport.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiReceiver extends BroadcastReceiver
{
    private NetworkHandler m_handler;

    public WifiReceiver(NetworkHandler handler)
    {
        m_handler = handler;
    }

    @Override
    public void onReceive(Context c, Intent i)
    {
        m_handler.alertObservers();
    }

}
