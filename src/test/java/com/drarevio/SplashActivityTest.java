/*
 * Builds SplashActivity from a launch intent, checks the version label, lets 1000 ms of looper
 * time pass and reads which activity it started. Without saved user data it starts LoginActivity.
 * Once SaveData.userData has stored an email and uid, it starts MainActivity and carries the
 * launch's requestType extra over to it.
 */
package com.drarevio;

import android.content.Intent;
import android.widget.TextView;

import com.drarevio.Activitys.LoginActivity;
import com.drarevio.Activitys.MainActivity;
import com.drarevio.Activitys.SplashActivity;
import com.drarevio.Pref.SaveData;
import com.drarevio.Utility.Constance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes to login or to the main screen after the splash delay. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent next(Intent launch) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertEquals("Version 1.0", ((TextView) splash.get().findViewById(R.id.versionTV)).getText().toString());
        // Idles the main looper for 1000 ms of clock time, so a start posted with a delay of up to
        // that length has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void noSavedEmailOpensLogin() {
        assertEquals(LoginActivity.class.getName(), next(new Intent()).getComponent().getClassName());
    }

    @Test
    public void savedEmailOpensMainWithRequestType() {
        SaveData.userData(RuntimeEnvironment.getApplication(), "a@b.com", "uid1");
        Intent next = next(new Intent().putExtra(Constance.requestType, "feedback"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("feedback", next.getStringExtra(Constance.requestType));
    }
}
