/*
 * Static helpers for Robolectric tests, all working on the test Application. They run the main
 * looper until idle, save a random signed-in user, set ANDROID_ID and the Wi-Fi state, build
 * DeviceModel entries and store them under a user's UserDevices node. They also read any database
 * path synchronously and find the newest dialog or an EditText inside a view tree. Helpers whose
 * work is posted to the looper, such as database writes and reads and the Wi-Fi broadcast, idle
 * before returning so their results are in place.
 */
package com.drarevio;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevio.Model.DeviceModel;
import com.drarevio.Pref.SaveData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the host and the user would: Wi-Fi, saved user, database reads, dialogs. */
final class AppTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; delayed ones need idleFor, as
        // AppHost uses to get past the splash delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a new signed-in user and gives its uid. */
    static String signedInUser() {
        String uid = UUID.randomUUID().toString();
        // The email is derived from the uid, for example "<uuid>@example.com", so each call gives
        // a distinct user.
        SaveData.userData(app(), uid + "@example.com", uid);
        return uid;
    }

    /** This device's ANDROID_ID, as the system sets it. */
    static String thisDevice() {
        // Written through the settings provider, so code that reads ANDROID_ID there gets
        // "this-device".
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        return "this-device";
    }

    /** Sets the Wi-Fi state and sends its sticky broadcast, as the system does. */
    static void wifi(boolean on) {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        // Sent sticky so a receiver registered later still receives it; the Wi-Fi state itself was
        // set on WifiManager just above.
        app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
    }

    static boolean wifiOn() {
        return ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    static DeviceModel device(String id, String name, boolean wifiOn) {
        DeviceModel device = new DeviceModel();
        device.setDeviceUniqID(id);
        device.setDevicename(name);
        device.setWifiStatue(wifiOn);
        // The token is derived from the id: id "a" gets "token-a", which lets a test tell which
        // device a push targeted.
        device.setFirebaseToken("token-" + id);
        return device;
    }

    static void storeDevices(String uid, DeviceModel... devices) {
        List<DeviceModel> list = new ArrayList<>();
        for (DeviceModel device : devices) {
            list.add(device);
        }
        // setValue replaces whatever was stored at Users/<uid>/UserDevices with this list.
        FirebaseDatabase.getInstance().getReference().child("Users/" + uid + "/UserDevices").setValue(list);
        idle();
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value back out.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Null if the listener did not fire during idle or if nothing is stored at the path.
        return value[0];
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        // android.R.id.message is the message view of an AlertDialog; this throws if no dialog has
        // been shown.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static EditText editTextIn(View view) {
        // Depth-first search that returns the first EditText in child order, or null if the tree
        // has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
