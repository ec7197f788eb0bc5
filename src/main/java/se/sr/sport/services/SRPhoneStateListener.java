/*
 * Mutes the application's player controller while a call is ringing or off-hook, and unmutes it
 * when the call state returns to idle. Nothing happens when there is no player controller.
 */
package se.sr.sport.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import se.sr.sport.SRApplication;

public class SRPhoneStateListener extends PhoneStateListener
{
    @Override
    public void onCallStateChanged(final int state, final String incomingNumber)
    {
        if(SRApplication.getInstance().playerController() != null)
        {
            // Ringing and off-hook both mute; any other state value is ignored.
            switch (state)
            {
            case TelephonyManager.CALL_STATE_IDLE:
                SRApplication.getInstance().playerController().unMute();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                SRApplication.getInstance().playerController().mute();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                SRApplication.getInstance().playerController().mute();
                break;
            default:
                break;
            }
        }
    }
}
