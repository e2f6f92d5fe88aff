/*
 * Receives the alarm broadcast and starts WifiChecker with an explicit intent.
 */
package com.drarevio.BroadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarevio.Fragments.WifiChecker;

/**
 * An alarm broadcast starts WifiChecker.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // startService can throw IllegalStateException when the app may not start a background
        // service; the error is logged and the broadcast ends.
        try {
          Intent background = new Intent(context, WifiChecker.class);
          context.startService(background);
        } catch (IllegalStateException e) {
            Log.e("Error Message",e.getMessage());
        }

    }
}
