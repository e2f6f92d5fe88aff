/*
 * A sticky started service that keeps Wi-Fi switched off while it runs. On creation it registers
 * for Wi-Fi state changes and turns Wi-Fi off whenever such a broadcast finds it enabled. The
 * first start command also runs a one-shot thread that turns Wi-Fi off once. onDestroy unregisters
 * the receiver, and because of START_STICKY the system restarts the service if its process is
 * killed.
 */
package com.drarevio.Fragments;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

public class WifiChecker extends Service {

    /**
     * Fires on every Wi-Fi state change, including the ones its own disable call causes; by then
     * Wi-Fi no longer reports enabled, so nothing more happens.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Service-->", "broadcast");
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }

        }
    };

    IntentFilter filter;
    WifiManager wifiManager;
    private Thread backgroundThread;
    private boolean isRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        // The thread is created once per service instance and can be started only once, which the
        // isRunning flag guards.
        this.backgroundThread = new Thread(myTask);
        wifiManager =(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Clearing the flag does not stop the thread, which ends after its single check anyway.
        this.isRunning = false;
        // Nulling the receiver keeps a second pass through onDestroy from unregistering it twice.
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands only log, so the thread runs at most once per instance.
        if (!this.isRunning) {
            this.isRunning = true;
            this.backgroundThread.start();
        }
        Log.e("Service-->","onstart");

        return Service.START_STICKY;
    }

    /**
     * A single check with no loop; the receiver above handles later changes.
     */
    private Runnable myTask = new Runnable() {
        @Override
        public void run() {
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
                Log.e("Service-->","wifi off");
            }

        }
    };
}
