/*
 * Covers both ends of the Wi-Fi-off push. DeviceListActivity shows the signed-in user's stored
 * devices with their Wi-Fi state. A tap on a row must end with that entry's wifiStatue turning
 * false in the database, while the other entries keep theirs. MyFirebaseMessagingService handles a
 * push that reaches this device: one with no data switches Wi-Fi off and updates this device's
 * entry, and one with a message and the title "Your Feedback" posts a notification that leads to
 * the feedback flow.
 */
package com.drarevio;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drarevio.Activitys.DeviceListActivity;
import com.drarevio.Activitys.MainActivity;
import com.drarevio.Activitys.SplashActivity;
import com.drarevio.BroadCast.AlarmReceiver;
import com.drarevio.Fragments.WifiChecker;
import com.drarevio.Model.MyFirebaseMessagingService;
import com.drarevio.Utility.AppData;
import com.drarevio.Utility.Constance;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fcm.FcmSendServer;

import static com.drarevio.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list sends the Wi-Fi-off push; this device receives pushes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * Reads the Wi-Fi TextView of the row at that position; findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, so both rows must be on screen.
     */
    private static String wifiText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.wifi_Status_TV)).getText().toString();
    }

    @Test
    public void tappedDeviceIsSentWifiOff() throws Exception {
        // The send address is set before the list is built and points at the server that
        // FcmSendServer.start(0) returns.
        Constance.fcmSendUrl = FcmSendServer.start(0);
        String uid = signedInUser();
        storeDevices(uid, device("tablet", "Tablet", true), device("laptop", "Laptop", true));
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.device_list_RV);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Laptop", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.device_Name_TV)).getText().toString());
        assertEquals("Wifi : On", wifiText(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Polls up to 250 × 20 ms, about 5 seconds; Boolean.FALSE.equals keeps waiting while the
        // entry is still true or missing.
        for (int i = 0; i < 250 && !Boolean.FALSE.equals(read("Users/" + uid + "/UserDevices/1/wifiStatue")); i++) {
            Thread.sleep(20);
        }
        // The database stub posts listener calls to the main looper, so the looper is idled before
        // the rows are read again.
        idle();
        assertEquals("Wifi : Off", wifiText(list, 1));
        // Only the tapped device changes: the tablet at index 0 stays on, both in the list and in
        // the database.
        assertEquals("Wifi : On", wifiText(list, 0));
        assertEquals(true, read("Users/" + uid + "/UserDevices/0/wifiStatue"));
    }

    @Test
    public void pushWithNoDataSwitchesWifiOff() {
        String uid = signedInUser();
        // An earlier entry stored without its Wi-Fi state keeps its place.
        Map<String, Object> tablet = new HashMap<>();
        // Built by hand with only an id, so this entry has no wifiStatue at all.
        tablet.put("deviceUniqID", "tablet");
        FirebaseDatabase.getInstance().getReference().child("Users/" + uid + "/UserDevices")
                .setValue(Arrays.asList(tablet, device(thisDevice(), "Phone", true)));
        wifi(true);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A push with an empty data map is the Wi-Fi-off command.
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap()));
        idle();
        // This device's entry at index 1 becomes false, and the entry at index 0 gets no
        // wifiStatue written.
        assertEquals(false, read("Users/" + uid + "/UserDevices/1/wifiStatue"));
        assertNull(read("Users/" + uid + "/UserDevices/0/wifiStatue"));
        assertFalse(wifiOn());
        // Besides switching Wi-Fi off, the push schedules an AlarmReceiver alarm and stops
        // WifiChecker.
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        assertEquals(WifiChecker.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void feedbackPushOpensTheMailComposer() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        // Neither a message alone nor the title News posts anything; the map is reused, so each
        // later push keeps the earlier keys.
        data.put("message", "Hello");
        service.onMessageReceived(new RemoteMessage(data));
        data.put("title", "News");
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Only the title Your Feedback posts a notification, and its tap opens SplashActivity with
        // requestType set to feedback.
        data.put("title", "Your Feedback");
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("feedback", tap.getStringExtra(Constance.requestType));

        // SplashActivity passes requestType on (its own test); MainActivity then opens the mail composer.
        AppData.isAccess = true;
        signedInUser();
        Intent open = new Intent(app(), MainActivity.class).putExtra(Constance.requestType, "feedback");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("mailto:" + Constance.feedbackEmail, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
