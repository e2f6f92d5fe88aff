/*
 * Callback contract whose method names follow the activity lifecycle; unlike the platform's
 * lifecycle callbacks, the save-state hook takes no Bundle.
 */
package com.norrotia.locker.main;

import android.app.Activity;

public interface PageListener {

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityDestroyed(Activity activity);

}
