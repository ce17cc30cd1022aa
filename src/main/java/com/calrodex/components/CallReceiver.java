package com.calrodex.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands the phone-state broadcasts to the one PhoneListenerAlter of the process.
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * Static, so one listener and its recording state last across broadcasts, even when each
     * broadcast gets a new receiver object.
     */
    static PhoneListenerAlter listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            // Uses the application context because the listener outlives this broadcast's context.
            listener = new PhoneListenerAlter(context.getApplicationContext());
        }
        // Other states, such as RINGING, and a missing state match neither branch and are ignored.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            listener.OFFHOOK();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            listener.IDLE();
        }
    }
}
