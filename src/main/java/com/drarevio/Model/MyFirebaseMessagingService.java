/*
 * Handles incoming Firebase Cloud Messaging messages in one of two ways. A data message whose
 * title contains "feedback" becomes a notification that reopens the app through SplashActivity
 * with a feedback extra. A message with an empty data map sets this device's Wi-Fi flag to false
 * in the Realtime Database and turns Wi-Fi off. It also stops WifiChecker and schedules an alarm
 * that restarts it through AlarmReceiver one second later. The service finds this device among the
 * user's records by comparing its ANDROID_ID with each stored deviceUniqID, and the matching list
 * index is the child key it writes under.
 */
package com.drarevio.Model;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drarevio.Activitys.MainActivity;
import com.drarevio.Activitys.SplashActivity;
import com.drarevio.BroadCast.AlarmReceiver;
import com.drarevio.Pref.SaveData;
import com.drarevio.R;
import com.drarevio.Fragments.WifiChecker;
import com.drarevio.Utility.Constance;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetched only inside wifiOff, just before use.
     */
    private WifiManager wifiManager;
    private static final String TAG = "MyFirebaseMsgService";
    private Intent alarm;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    /**
     * Keeps the last message's data; only the current call reads it.
     */
    private Map<String, String> data;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // A message with data but no "title" is ignored, as other non-feedback data messages are.
        if (remoteMessage.getData() != null) {
            data = remoteMessage.getData();
            if (data.size() > 0) {
                String title = data.get("title");
                String body = data.get("message");
                // The title is lowercased first, so "Feedback" and "FEEDBACK" both match.
                if (title != null && title.toLowerCase().contains("feedback")) {
                    showNotification(this, title, body);

                }
            }else {
                // A message without data switches wifi off and restarts the background service via an alarm
                setWifiStatueInFirebase(this, false);
                // The alarm fires about 1000 ms later, through AlarmReceiver, to start
                // WifiChecker again after it is stopped just below.
                alarm = new Intent(this, AlarmReceiver.class);
                // Request code 0 with no flags, so every Wi-Fi message reuses the same broadcast
                // PendingIntent, and a new alarm replaces any that is still pending.
                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarm, 0);
                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
                // device if it is asleep when the second is up.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent);
                Intent in = new Intent(getApplicationContext(), WifiChecker.class);
                // Stopping the service runs WifiChecker.onDestroy, which unregisters its receiver,
                // so no state-change receiver is active until the alarm starts a new instance.
                getApplicationContext().stopService(in);
            }
        }
    }

    /**
     * Reads the signed-in user's node once and finds the entry whose deviceUniqID equals this
     * device's ANDROID_ID, ignoring case. It writes isWifiStatus to that entry's wifiStatue,
     * clears MainActivity.isWifiStatueMain and calls wifiOff. Nothing happens if the node is
     * missing, no entry matches, or a read is cancelled.
     */
    public void setWifiStatueInFirebase(Context mContext, Boolean isWifiStatus) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext));
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceModel model = new DeviceModel(dataSnapshot);
                    // Because null slots stay in the parsed list, a device stored under key 2 sits
                    // at list index 2, so i can be used as the child key.
                    for (int i =0;i < model.getDeviceModelList().size(); i++){
                        // A device entry without "deviceUniqID" has a null ID here and is passed
                        // over.
                        if (model.getDeviceModelList().get(i).getDeviceUniqID() != null && model.getDeviceModelList().get(i).getDeviceUniqID().equalsIgnoreCase(getDeviceUniqueID())){
                           // This second single read only makes the write wait until the entry has
                           // been fetched; its snapshot is not used.
                           DatabaseReference dbRef1 = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext)).child(Constance.firebaseUserDevice).child(i+"");
                            dbRef1.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    dbRef1.child("wifiStatue").setValue(isWifiStatus);
                                    MainActivity.isWifiStatueMain = false;
                                    wifiOff();

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            // Only the first matching entry is updated.
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Repeats the lookup from setWifiStatueInFirebase, writes false to the matching entry's
     * wifiStatue, and then disables Wi-Fi on this device if it is on. The isSet flag lets the loop
     * keep running but skips every entry after the first match.
     */
    public void wifiOff() {

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(this));
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceModel model = new DeviceModel(dataSnapshot);
                    boolean isSet = false;
                    for (int i = 0; i < model.getDeviceModelList().size(); i++) {
                        if (!isSet) {
                            if (model.getDeviceModelList().get(i).getDeviceUniqID() != null && model.getDeviceModelList().get(i).getDeviceUniqID().equalsIgnoreCase(getDeviceUniqueID())) {
                                final DatabaseReference dbRef1 = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(MyFirebaseMessagingService.this)).child(Constance.firebaseUserDevice).child(i + "");
                                dbRef1.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        dbRef1.child("wifiStatue").setValue(false);
                                        // The Wi-Fi system service is fetched from the application
                                        // context each time this callback runs.
                                        wifiManager =(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                        if (wifiManager.isWifiEnabled()) {
                                            wifiManager.setWifiEnabled(false);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                                isSet = true;
                            }

                        }
                    }
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Compared with the deviceUniqID stored for each device; on Android 8 and later the value is
     * scoped to the app's signing key and the user.
     */
    public String getDeviceUniqueID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public void showNotification(Context context, String title, String message)
    {
        // The channel ID is the same on every call, so all feedback notifications share one
        // channel.
        String notificationChannelId = "10001";
        String packageName = context.getPackageName();

        String ts = String.valueOf(new Date().getTime());
        // Takes the last five digits of the millisecond clock, so 1234567890123 gives 90123. The
        // value is 0 to 99999 and serves as both the PendingIntent request code
        // and the notification ID.
        int requestId = Integer.valueOf(ts.substring(ts.length() - 5));

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK replaces any existing task, so a tap starts the app fresh at
        // the splash, which reads the feedback extra and passes it on to MainActivity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra(Constance.requestType,"feedback");

        // Two notifications share a request code only when their times differ by a multiple of
        // 100000 ms; in that case the later one replaces the earlier notification and refreshes
        // its PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(context, requestId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The single-argument builder sets no channel; on API 26 and later setChannelId below
        // supplies it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);

        builder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setGroup(packageName)
                .setContentIntent(intent)
                .setTicker(message);
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one again with an existing ID keeps the
        // settings it was first created with, so later changes to these values do not reach
        // devices that already have the channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(notificationChannelId); // Channel ID
            manager.createNotificationChannel(notificationChannel);
        }
        // Overrides the earlier setAutoCancel(false), so tapping the notification dismisses it.
        builder.setAutoCancel(true);
        manager.notify(requestId, builder.build());
    }
}
