/*
 * Turns on the AppLocker library's app lock when the application object is created, before any
 * activity runs.
 */
package com.drarevio.Model;

import android.app.Application;

import com.norrotia.locker.view.AppLocker;

public class FirstApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLocker.getInstance().enableAppLock(this);
    }
}
