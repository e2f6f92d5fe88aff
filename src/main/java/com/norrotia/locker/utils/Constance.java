/*
 * Colours an activity's status bar with R.color.colorStatus. It is marked API 23 because
 * Activity.getColor(int) needs it, and the window flag is set so that setStatusBarColor takes
 * effect.
 */
package com.norrotia.locker.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;
import android.view.WindowManager;

import com.norrotia.locker.R;

public class Constance {
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void setStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        // let the window draw the system bar backgrounds:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(activity.getColor(R.color.colorStatus));
    }
}
