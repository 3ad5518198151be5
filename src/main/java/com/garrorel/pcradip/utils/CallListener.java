/*
 * Forwards phone call state changes to an ICallStateListener: ringing goes to onCall, off-hook to
 * onOffHook and idle to onIdle.
 */
package com.garrorel.pcradip.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Phone state listener (registered through TelephonyManager.listen with LISTEN_CALL_STATE) that
 * passes each call state change on to an ICallStateListener.
 */
@SuppressWarnings("deprecation")
public class CallListener extends PhoneStateListener {

    /**
     * This must be non-null, since each handled state calls it without a check.
     */
    private final ICallStateListener listener;

    public CallListener(ICallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                listener.onCall();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                listener.onOffHook();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                listener.onIdle();
                break;
            // Any other state value is dropped, so the listener hears nothing for it.
            default:
        }
    }
}
