/*
 * Runs a screen where a minute count picked in a spinner, while Wi-Fi is on, schedules a one-shot
 * broadcast to AlarmReceiver after that delay. onCreate builds the minute lists before it wires
 * the spinner adapter. It then registers a Wi-Fi state receiver and reselects any saved choice,
 * which runs the spinner listener again. The spinner listener, the receiver and the click handlers
 * share the static views, the alarm Intent and its PendingIntent. The receiver enables or disables
 * the spinner and reports the Wi-Fi state through setWifiStatueInFirebase, while reset cancels the
 * alarm and clears the saved choice.
 */
package com.drarevio.Activitys;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrotia.locker.view.LockActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.drarevio.BroadCast.AlarmReceiver;
import com.drarevio.Fragments.WebView_Fragment;
import com.drarevio.Fragments.WifiChecker;
import com.drarevio.Pref.SaveData;
import com.drarevio.R;
import com.drarevio.Utility.AppData;
import com.drarevio.Utility.Constance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private TextView feedbackTV;
    public static Spinner spinner;
    private PendingIntent pendingIntent;
    /**
     * Intent aimed at AlarmReceiver. It is the key for the PendingIntent lookups in the spinner
     * listener and for the cancel on reset, so every path must build it the same way.
     */
    private Intent alarm;
    /**
     * Stays null until this activity instance schedules from a non-zero selection with Wi-Fi on;
     * reset checks it to decide whether to cancel.
     */
    private AlarmManager alarmManager;
    public static CircularImageView wifi_On;
    public static CircularImageView red_icon;
    public static TextView textView_activited_diactiated;
    /**
     * Set to true by the receiver on every Wi-Fi broadcast that finds the views bound, whether
     * Wi-Fi went on or off.
     */
    public static boolean isWifiStatueMain = false;
    private Activity mActivity;
    private ImageView backArrowIV;
    private Button show_list_BTN;
    private FirebaseAuth firebaseAuth;
    ImageView logout_TV;
    private FrameLayout fl_reset;
    private FrameLayout fl_change_pin;
    private FrameLayout fl_donate;
    private FrameLayout fl_about_us;
    /**
     * Display labels for the spinner. Index i must line up with minuteValues index i, and addData
     * builds both lists together.
     */
    public static ArrayList<String> minuteLabels;
    /**
     * Delay in minutes for each spinner position; position 0 holds 0 and is the placeholder that
     * the listener ignores.
     */
    public static ArrayList<Integer> minuteValues;
    Context mContext;
    private WifiManager wifiManager;
    IntentFilter filter;
    /**
     * Tracks registration so that onPause, onResume and onDestroy never unregister or register the
     * receiver twice.
     */
    private boolean isReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Constance.setStatusBarColor(mActivity);
        }
        setContentView(R.layout.activity_mainactivity);
        mContext = MainActivity.this;
        getUserDeviceList(mContext);
        getCurrentDeviceDetail(mContext, SaveData.getUserUid(mContext), getDeviceUniqueID());
        // Shows the lock screen (type 0, request code 0) only while AppData.isAccess is false; the
        // flag is set before the launch, so later recreations of this activity skip it.
        if (!AppData.isAccess) {
            AppData.isAccess = true;
            Intent intent = new Intent(MainActivity.this, LockActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 0);
        }
        // Must run before the adapter below is built, because the adapter reads minuteLabels,
        // which would still be null otherwise.
        addData();
        setToolbar();
        // When the activity is started with a requestType extra, it opens the feedback mail view
        // at once.
        if (getIntent().getStringExtra(Constance.requestType) != null) sendMail();
        alarm = new Intent(MainActivity.this, AlarmReceiver.class);
        show_list_BTN = (Button) findViewById(R.id.show_list_BTN);
        spinner = (Spinner) findViewById(R.id.spinner);
        wifi_On = (CircularImageView) findViewById(R.id.green_Icon);
        red_icon = (CircularImageView) findViewById(R.id.red_icon);
        textView_activited_diactiated = (TextView) findViewById(R.id.textView_activited_diactiated);
        fl_about_us = (FrameLayout) findViewById(R.id.fl_about_us);
        fl_donate = (FrameLayout) findViewById(R.id.fl_donate);
        spinner.setAdapter(null);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, minuteLabels);
        wifi_On.setVisibility(View.VISIBLE);
        spinner.setAdapter(dataAdapter);

        // Listens for Wi-Fi on/off changes. The spinner listener reads the Wi-Fi state itself, so
        // it does not wait for a broadcast.
        filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        fl_reset = (FrameLayout) findViewById(R.id.fl_reset);
        fl_change_pin = (FrameLayout) findViewById(R.id.fl_change_pin);
        // Registered here and flagged, so the first onResume does not register it a second time.
        registerReceiver(receiver, filter);
        isReceiverRegistered = true;
        try {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Position 0 is the placeholder. show_Wifi_Popup and reset also move the
                    // spinner back to it, so their reselection schedules nothing.
                    if (position != 0) {
                        if (isWifiEnble()) {
                            // Only the index equal to position is used; a position past the end of
                            // the list matches nothing and returns without acting.
                            for (int i = 0; i < minuteLabels.size(); i++) {
                                if (position == i) {
                                    // For example, position 3 is 15, which gives a delay of
                                    // 15 * 60 * 1000 = 900000 ms.
                                    int minutes = minuteValues.get(i);
                                    // Request code 0 returns the same one-shot PendingIntent each
                                    // time, so a new selection replaces the earlier alarm instead
                                    // of adding a second one. It exists until the alarm goes off
                                    // or is reset, so a restored selection keeps a pending alarm's
                                    // time.
                                    boolean isPending = PendingIntent.getBroadcast(getApplicationContext(), 0, alarm, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT) != null;
                                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarm, PendingIntent.FLAG_ONE_SHOT);
                                    alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    if (!isPending) {
                                        // ELAPSED_REALTIME_WAKEUP counts time since boot,
                                        // including sleep, and can wake the device. The largest
                                        // delay, 30 minutes, is 1800000 ms, far inside int range.
                                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + minutes * 60 * 1000, pendingIntent);
                                    }
                                    // Locks the spinner so the running countdown cannot be
                                    // changed; reset or a Wi-Fi-on broadcast enables it again.
                                    spinner.setEnabled(false);
                                    wifi_On.setImageDrawable(getResources().getDrawable(R.drawable.blue_circle));
                                    textView_activited_diactiated.setText(getString(R.string.processing));
                                    // Persists the chosen index with a true flag; reset writes
                                    // index 0 with false.
                                    SaveData.setData(mContext, i, true);

                                    // The WifiChecker service is stopped whenever a countdown
                                    // starts.
                                    Intent intent = new Intent(getApplicationContext(), WifiChecker.class);
                                    getApplicationContext().stopService(intent);
                                    return;
                                }
                            }
                        } else {
                            show_Wifi_Popup();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (NullPointerException e) {
        }

        /*
         * Stops the wifi checker service when the user
         * clicks on the red icon
         * */
        red_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the red icon is showing; a tap at any other time does nothing.
                if (red_icon.getVisibility() == View.VISIBLE) {
                    wifi_On.setVisibility(View.VISIBLE);
                    wifi_On.setImageDrawable(getResources().getDrawable(R.drawable.grren_circle));
                    red_icon.setVisibility(View.GONE);
                    Intent stopIntent = new Intent(getApplicationContext(), WifiChecker.class);
                    getApplicationContext().stopService(stopIntent);
                }
            }
        });
        wifi_On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the status text equals the literal Processing..., the state a
                // started countdown sets.
                if (!textView_activited_diactiated.getText().equals("Processing...")) {
                    Intent stopIntent = new Intent(getApplicationContext(), WifiChecker.class);
                    getApplicationContext().stopService(stopIntent);
                    wifi_On.setVisibility(View.VISIBLE);
                    // Clears the passcode flag, which onCreate reads to choose between the black
                    // and green icon.
                    SaveData.setIsHavePasscode(mContext, false);
                    red_icon.setVisibility(View.GONE);
                    wifi_On.setImageDrawable(getResources().getDrawable(R.drawable.grren_circle));
                }
            }
        });

        // The red icon starts hidden in both cases; only the colour of the main icon depends on
        // the passcode flag.
        if (SaveData.getIsHavePasscode(mContext)) {
            red_icon.setVisibility(View.GONE);
            wifi_On.setImageDrawable(getResources().getDrawable(R.drawable.black_circle));
        } else {
            red_icon.setVisibility(View.GONE);
            wifi_On.setImageDrawable(getResources().getDrawable(R.drawable.grren_circle));
        }


        // Reselecting the saved index fires onItemSelected again, which schedules the alarm when
        // Wi-Fi is on and none is pending.
        if (SaveData.isEnable(mContext)) {
            spinner.setEnabled(true);
            spinner.setSelection(SaveData.getSpinner(mContext));

        }

        //------------------Set Click Listener------------------
        show_list_BTN.setOnClickListener(this);
        fl_reset.setOnClickListener(this);
        fl_change_pin.setOnClickListener(this);
        fl_about_us.setOnClickListener(this);
        fl_donate.setOnClickListener(this);
    }

    private void setToolbar() {
        backArrowIV = (ImageView) findViewById(R.id.backArrowIV);
        feedbackTV = (TextView) findViewById(R.id.feedbackTV);
        logout_TV = (ImageView) findViewById(R.id.logout_IV);
        backArrowIV.setVisibility(View.GONE);
        feedbackTV.setVisibility(View.VISIBLE);
        logout_TV.setVisibility(View.VISIBLE);
        logout_TV.setOnClickListener(this);
        feedbackTV.setOnClickListener(this);

    }

    /**
     * Asks for confirmation. On yes, it signs out of Firebase, overwrites the stored user details
     * and clears the purchase and passcode flags. It then opens LoginActivity and finishes, so
     * Back cannot return here.
     */
    private void logoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.logoutMessage));
        // add the buttons
        builder.setPositiveButton(getResources().getString(R.string.logoutTitle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                firebaseAuth = FirebaseAuth.getInstance();
                firebaseAuth.signOut();
                SaveData.userData(mContext, "", "");
                SaveData.setInAppPurchas(mContext, false);
                SaveData.setIsHavePasscode(mContext, false);
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.nagetive_button_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();


    }

    /**
     * Runs on each Wi-Fi state broadcast and reads the current state from WifiManager instead of
     * from the intent. When Wi-Fi is on, it enables the spinner and reports true; when it is off,
     * it disables the spinner, which blocks new selections, and reports false. The null checks
     * cover a broadcast that arrives before the views are bound.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                if (spinner != null && textView_activited_diactiated != null) {
                    spinner.setEnabled(true);
                    textView_activited_diactiated.setText(getString(R.string.activated));
                    if (mContext != null) {
                        isWifiStatueMain = true;
                        setWifiStatueInFirebase(mContext, true);
                    }
                }
            } else {
                if (spinner != null && textView_activited_diactiated != null) {
                    spinner.setEnabled(false);
                    textView_activited_diactiated.setText(getString(R.string.deactivated));
                    isWifiStatueMain = true;
                    setWifiStatueInFirebase(mContext, false);
                }

            }
        }
    };


    /**
     * Offers the system Wi-Fi settings screen. It moves the spinner back to position 0 at once,
     * before the user answers, so the choice made without Wi-Fi is not kept.
     */
    private void show_Wifi_Popup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.wifi_Title));
        builder.setMessage(getResources().getString(R.string.wifi_message));
        // add the buttons
        builder.setPositiveButton(getResources().getString(R.string.positive_Button_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.nagetive_button_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

        spinner.setSelection(0);

    }

    @Override
    protected void onDestroy() {
        // Unregisters only while the receiver is still registered; onPause has usually done so.
        if (isReceiverRegistered) {
            unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (isReceiverRegistered) {
            unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers again after onPause; the first resume finds it registered by onCreate.
        if (!isReceiverRegistered) {
            registerReceiver(receiver, filter);
            isReceiverRegistered = true;
        }

        super.onResume();
    }

    /**
     * Rebuilds both static lists from scratch on each call, so repeated onCreate calls do not
     * append duplicates.
     */
    public void addData() {
        minuteLabels = new ArrayList<String>();
        minuteValues = new ArrayList<Integer>();
        minuteValues.add(0);
        minuteValues.add(5);
        minuteValues.add(10);
        minuteValues.add(15);
        minuteValues.add(20);
        minuteValues.add(25);
        minuteValues.add(30);
        minuteLabels.add("0 Minute");
        minuteLabels.add("5 Minutes");
        minuteLabels.add("10 Minutes");
        minuteLabels.add("15 Minutes");
        minuteLabels.add("20 Minutes");
        minuteLabels.add("25 Minutes");
        minuteLabels.add("30 Minutes");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the change-PIN flow uses request code 2; the lock screen started in onCreate
        // returns with code 0 and is not handled here.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String resultMessage = data.getStringExtra("key");
            resultMessage.equals("success");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_list_BTN:
                startActivity(new Intent(this, DeviceListActivity.class));
                break;
            case R.id.logout_IV:
                logoutAlert();
                break;

            case R.id.feedbackTV:
                sendMail();
                break;

            case R.id.fl_change_pin:

                // Opens the lock screen as type 2 with the old-passcode prompt; its result comes
                // back to onActivityResult under request code 2.
                Intent intent1 = new Intent(MainActivity.this, LockActivity.class);
                intent1.putExtra("type", 2);
                intent1.putExtra("message", getString(R.string.enter_old_passcode));
                startActivityForResult(intent1, 2);
                break;

            case R.id.fl_reset:


                TelephonyManager dataManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                Method dataMtd = null;
                try {
                    // getDeclaredMethod searches only the runtime class of this TelephonyManager,
                    // not its superclasses. The rest of this try block, which resets the icons,
                    // spinner, alarm and saved choice, runs only when the lookup succeeds; a
                    // failed lookup logs and skips all of it.
                    dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredMethod("setDataEnabled", boolean.class);
                    red_icon.setVisibility(View.GONE);
                    wifi_On.setVisibility(View.VISIBLE);
                    wifi_On.setImageDrawable(getResources().getDrawable(R.drawable.grren_circle));
                    // wifiManager is assigned only in the receiver, so before the first Wi-Fi
                    // broadcast the status text is left unchanged.
                    if (wifiManager != null) {
                        if (wifiManager.isWifiEnabled()) {
                            textView_activited_diactiated.setText(getString(R.string.activated));
                        } else {
                            textView_activited_diactiated.setText(getString(R.string.deactivated));

                        }
                    }
                    spinner.setEnabled(true);
                    // The listener ignores position 0, so this reselection schedules nothing.
                    spinner.setSelection(0);
                    // Cancels both the alarm and the PendingIntent itself, so the FLAG_NO_CREATE
                    // check in the spinner listener finds nothing and the next selection schedules
                    // a fresh alarm. This is skipped when this instance never scheduled one,
                    // because alarmManager is still null then.
                    if (alarmManager != null) {
                        stopService(alarm);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();
                    }

                    SaveData.setData(mContext, 0, false);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // Turns mobile data on through the reflected method, unless the lookup above failed.
                if (dataManager != null && dataMtd != null) {
                    try {
                        dataMtd.invoke(dataManager, true);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                break;


            case R.id.fl_about_us:
                startActivity(new Intent(MainActivity.this, WebView_Fragment.class));
                break;
            case R.id.fl_donate:


                // Opens Constance.paypalUrl in whichever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constance.paypalUrl));
                startActivity(browserIntent);

                break;
        }
    }


    /**
     * Opens a mailto: view for Constance.feedbackEmail. If no installed app can handle it, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void sendMail() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + Constance.feedbackEmail));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "You have not install GMail app", Toast.LENGTH_SHORT).show();
        }
    }


}
