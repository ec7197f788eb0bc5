/*
 * Handles each received broadcast by registering a fresh SRPhoneStateListener for call-state
 * changes, so that listener mutes and unmutes playback.
 */
package se.sr.sport.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A new listener is registered on every broadcast and is never unregistered here.
        SRPhoneStateListener phoneListener = new SRPhoneStateListener();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    }
}
