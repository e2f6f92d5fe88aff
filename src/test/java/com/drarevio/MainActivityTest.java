/*
 * Drives MainActivity under Robolectric as a signed-in user and checks what each action leaves
 * behind. It covers the device-name dialog and the user's UserDevices list in the database, the
 * timer spinner with the alarm it schedules and the choice SaveData keeps, the Wi-Fi state as it
 * is shown and written, and the feedback, about and donate links. Tests set the Wi-Fi state before
 * open() so the activity starts with it, and idle after each step before asserting. The screen is
 * read through MainActivity's static fields spinner, wifi_On and textView_activited_diactiated
 * rather than through the returned activity.
 */
package com.drarevio;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.drarevio.Activitys.MainActivity;
import com.drarevio.BroadCast.AlarmReceiver;
import com.drarevio.Fragments.WebView_Fragment;
import com.drarevio.Fragments.WifiChecker;
import com.drarevio.Pref.SaveData;
import com.drarevio.Utility.AppData;
import com.drarevio.Utility.Constance;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static com.drarevio.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uid of the account signed in before each test; every database path checked here is under
     * Users/<uid>/UserDevices.
     */
    private String uid;
    /**
     * This device's id, which the saved device entry must carry as deviceUniqID.
     */
    private String deviceId;

    @Before
    public void signIn() {
        // Set before any activity is built, so every MainActivity in this class starts with it
        // true.
        AppData.isAccess = true;
        uid = signedInUser();
        deviceId = thisDevice();
    }

    /**
     * Builds a new MainActivity and runs it through create, start and resume; earlier instances
     * are not destroyed, so a test that opens twice has two alive.
     */
    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Fills the EditText of the most recent dialog, which must be the device-name dialog at that
     * point, and presses its positive button.
     */
    private void saveName(String name) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Selects through the static spinner and idles so the choice is handled before the caller
     * checks the alarm, text or saved data.
     */
    private void choose(int position) {
        MainActivity.spinner.setSelection(position);
        idle();
    }

    @Test
    public void nameThisDevice() {
        wifi(true);
        open();
        saveName("");
        // An empty name is refused with a message, and nothing is written: the device list reads
        // as null.
        assertEquals("Please enter name!", dialogMessage());
        assertNull(read("Users/" + uid + "/UserDevices"));

        open();
        // With no entry stored yet, the dialog offers the device model as the default name.
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(android.os.Build.MODEL, editTextIn(dialog.getWindow().getDecorView()).getText().toString());
        // The first save writes a one-entry list holding the name, this device's id, the Wi-Fi
        // state (on, so true) and the push token.
        saveName("Phone");
        List<Map<String, Object>> devices = (List<Map<String, Object>>) read("Users/" + uid + "/UserDevices");
        assertEquals(1, devices.size());
        assertEquals("Phone", devices.get(0).get("devicename"));
        assertEquals(deviceId, devices.get(0).get("deviceUniqID"));
        assertEquals(true, devices.get(0).get("wifiStatue"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), devices.get(0).get("firebaseToken"));

        // Reopening offers the stored name, and renaming rewrites that entry instead of appending,
        // so the list still has one item.
        wifi(true);
        open();
        assertEquals("Phone", editTextIn(latestDialog().getWindow().getDecorView()).getText().toString());
        saveName("Kitchen");
        devices = (List<Map<String, Object>>) read("Users/" + uid + "/UserDevices");
        assertEquals(1, devices.size());
        assertEquals("Kitchen", devices.get(0).get("devicename"));

        // An earlier stored entry without an id is neither matched nor renamed.
        storeDevices(uid, device(null, "Old", true), device(deviceId, "Kitchen", true));
        open();
        assertEquals("Kitchen", editTextIn(latestDialog().getWindow().getDecorView()).getText().toString());
        saveName("Hall");
        // This device sits at index 1, so the rename lands there and index 0 keeps its place.
        assertEquals("Hall", read("Users/" + uid + "/UserDevices/1/devicename"));
        assertEquals("Old", read("Users/" + uid + "/UserDevices/0/devicename"));
    }

    @Test
    public void timerWithWifiOnSchedulesTheAlarmAndIsRestored() {
        wifi(true);
        MainActivity main = open();
        choose(3);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's PendingIntent must target AlarmReceiver, which
        // alarmStartsTheServiceThatKeepsWifiOff shows starting WifiChecker.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Position 3 is the 15-minute choice: 15 * 60 * 1000 = 900000 ms between now and the
        // trigger, within 1000 ms.
        assertEquals(15 * 60 * 1000, alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);
        assertFalse(MainActivity.spinner.isEnabled());
        assertEquals("Processing...", MainActivity.textView_activited_diactiated.getText().toString());
        // A new choice stops the Wi-Fi-off service; while processing, a tap on the circle does not.
        assertEquals(WifiChecker.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        MainActivity.wifi_On.performClick();
        // While processing, the circle keeps the blue drawable, and the choice is saved as spinner
        // position 3.
        assertEquals(R.drawable.blue_circle, shadowOf(MainActivity.wifi_On.getDrawable()).getCreatedFromResId());
        assertEquals(3, SaveData.getSpinner(app()));
    }

    @Test
    public void savedTimerIsRestoredWithoutPushingItBack() {
        // Restored before any Wi-Fi broadcast has come in.
        SaveData.setData(app(), 3, true);
        // setData stores position 3 as enabled, so opening schedules the alarm 15 minutes out
        // without any selection being made.
        MainActivity main = open();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm leaves the alarm listed, unlike getNextScheduledAlarm, which
        // removes it, so the check after reopening still finds it.
        long end = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertEquals(15 * 60 * 1000, end - android.os.SystemClock.elapsedRealtime(), 1000);

        // After 10 of the 15 minutes, reopening restores position 3 and keeps the original trigger
        // time, now 300000 ms away, rather than scheduling a fresh 15 minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        open();
        assertEquals(3, MainActivity.spinner.getSelectedItemPosition());
        assertEquals("Processing...", MainActivity.textView_activited_diactiated.getText().toString());
        assertEquals(end, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void timerWithWifiOffOffersTheSettings() {
        // With Wi-Fi off, position 2 shows the wifi_message dialog, puts the spinner back to 0 and
        // schedules nothing; the positive button opens the Wi-Fi settings screen.
        wifi(false);
        MainActivity main = open();
        choose(2);
        assertEquals(main.getString(R.string.wifi_message), dialogMessage());
        assertEquals(0, MainActivity.spinner.getSelectedItemPosition());
        assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmStartsTheServiceThatKeepsWifiOff() throws Exception {
        wifi(true);
        // The receiver is called directly and must start WifiChecker, which the test then builds
        // from that same intent.
        new AlarmReceiver().onReceive(app(), new Intent());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(WifiChecker.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(WifiChecker.class, started).create().startCommand(0, 1);
        // Polls up to 100 × 20 ms, about 2 seconds, because the service switches Wi-Fi off
        // asynchronously.
        for (int i = 0; i < 100 && wifiOn(); i++) {
            Thread.sleep(20);
        }
        assertFalse(wifiOn());
        // Switching Wi-Fi back on is undone before wifiOn() is read again, so the service keeps
        // acting after its first switch.
        wifi(true);
        assertFalse(wifiOn());
    }

    @Test
    public void wifiStateShowsAndIsWritten() {
        // Index 0 has no id and index 1 is another device, so only index 2 may change when this
        // device's Wi-Fi does.
        storeDevices(uid, device(null, "Old", true), device("other", "Tablet", true), device(deviceId, "Phone", true));
        wifi(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Turning Wi-Fi off disables the spinner, shows Deactivated and writes false to this
        // device's entry only.
        wifi(false);
        assertFalse(MainActivity.spinner.isEnabled());
        assertEquals("Deactivated", MainActivity.textView_activited_diactiated.getText().toString());
        assertEquals(false, read("Users/" + uid + "/UserDevices/2/wifiStatue"));
        assertEquals(true, read("Users/" + uid + "/UserDevices/1/wifiStatue"));
        // After a pause and resume, a Wi-Fi change still updates both the screen and the database.
        main.pause().resume();
        wifi(true);
        assertTrue(MainActivity.spinner.isEnabled());
        assertEquals("Activated", MainActivity.textView_activited_diactiated.getText().toString());
        assertEquals(true, read("Users/" + uid + "/UserDevices/2/wifiStatue"));
        // Once the activity is destroyed, no receiver for WIFI_STATE_CHANGED_ACTION may remain
        // registered.
        main.pause().stop().destroy();
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)));
    }

    @Test
    public void circleLiftsTheBlock() {
        wifi(true);
        open();
        // A tap on the circle while no timer runs stops WifiChecker and shows the grren_circle
        // drawable.
        MainActivity.wifi_On.performClick();
        assertEquals(WifiChecker.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.grren_circle, shadowOf(MainActivity.wifi_On.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resetClearsTheTimer() {
        wifi(true);
        MainActivity main = open();
        // Position 1 starts a timer that reset must undo: spinner enabled at 0, Activated shown,
        // no alarm left and SaveData no longer enabled.
        choose(1);
        main.findViewById(R.id.fl_reset).performClick();
        idle();
        assertTrue(MainActivity.spinner.isEnabled());
        assertEquals(0, MainActivity.spinner.getSelectedItemPosition());
        assertEquals("Activated", MainActivity.textView_activited_diactiated.getText().toString());
        assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertFalse(SaveData.isEnable(app()));
        // A new choice after reset works again: position 2 schedules 10 * 60 * 1000 = 600000 ms
        // ahead.
        choose(2);
        assertEquals(10 * 60 * 1000, shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);
    }

    @Test
    public void feedbackOpensTheMailComposerOrAToast() {
        MainActivity main = open();
        // The mail composer is opened as an ACTION_VIEW mailto: intent addressed to
        // Constance.feedbackEmail.
        main.findViewById(R.id.feedbackTV).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:" + Constance.feedbackEmail, mail.getDataString());

        // With activity checking on, an intent that nothing resolves makes startActivity throw
        // ActivityNotFoundException, so the second tap falls back to the toast.
        shadowOf(app()).checkActivities(true);
        main.findViewById(R.id.feedbackTV).performClick();
        assertEquals("You have not install GMail app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsLoadsTheAboutPage() {
        MainActivity main = open();
        // The about link starts WebView_Fragment, built here as an activity from that intent; it
        // loads kmsofUrl with the action bar hidden and hides its progress circle once the page
        // finishes.
        main.findViewById(R.id.fl_about_us).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        WebView_Fragment page = Robolectric.buildActivity(WebView_Fragment.class, about).setup().get();
        android.webkit.WebView webview = (android.webkit.WebView) page.findViewById(R.id.webview);
        assertEquals(Constance.kmsofUrl, shadowOf(webview).getLastLoadedUrl());
        assertFalse(page.getSupportActionBar().isShowing());
        shadowOf(webview).getWebViewClient().onPageFinished(webview, Constance.kmsofUrl);
        assertEquals(android.view.View.GONE, page.findViewById(R.id.progress_circular).getVisibility());
    }

    @Test
    public void donateOpensPaypal() {
        MainActivity main = open();
        // The donate link is an ACTION_VIEW intent for Constance.paypalUrl.
        main.findViewById(R.id.fl_donate).performClick();
        Intent donate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals(Constance.paypalUrl, donate.getDataString());
    }
}
