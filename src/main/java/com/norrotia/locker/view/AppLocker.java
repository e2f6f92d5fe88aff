/*
 * Counts started activities through lifecycle callbacks to tell when the whole app has left the
 * foreground. When the next activity starts after that, it opens LockActivity in unlock mode if a
 * passcode is saved. onActivityStopped sets wasInBackground when the count drops to zero outside a
 * configuration change. onActivityStarted increments the count, checks the flag and then clears
 * it. One shared instance comes from getInstance, and it counts nothing until enableAppLock
 * registers it with the Application.
 */
package com.norrotia.locker.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.norrotia.locker.main.SaveData_lib;

/**
 * Locks the app again when it comes back to the foreground after all its screens were stopped.
 */
public class AppLocker implements Application.ActivityLifecycleCallbacks {

    private static AppLocker instance;
    /**
     * The number of activities between onStart and onStop. Zero means no screen of the app is
     * visible.
     */
    private int startedCount = 0;
    private boolean wasInBackground = false;

    public static AppLocker getInstance() {
        // Created on the first call and returned on every later one.
        if (instance == null) {
            instance = new AppLocker();
        }
        return instance;
    }

    public void enableAppLock(Application application) {
        startedCount = 0;
        wasInBackground = false;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // LockActivity is excluded so that starting the lock screen cannot itself trigger another
        // lock screen.
        if (wasInBackground && !(activity instanceof LockActivity) && SaveData_lib.getIsHavePasscode(activity)) {
            Intent intent = new Intent(activity, LockActivity.class);
            intent.putExtra("type", LockActivity.TYPE_UNLOCK);
            activity.startActivity(intent);
        }
        // Cleared on every start, so only the first activity to return from the background opens
        // the lock.
        wasInBackground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A rotation stops and restarts the activity, briefly taking the count to 0; without the
        // isChangingConfigurations check, a rotation would ask for the passcode. Example: with one
        // screen open, stopping it gives 0, the flag is set, and the next start raises the count
        // to 1 and opens LockActivity.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            wasInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
