/*
 * Base activity that gives its subclasses dialogs, input checks, this device's identity, and sync
 * of the signed-in user's device list in Firebase Realtime Database, under a node keyed by the uid
 * that SaveData stores. Each device is matched by its ANDROID_ID, compared without regard to case.
 * getUserDeviceList keeps the field deviceModelsArrayList current through a persistent listener.
 * getCurrentDeviceDetail sets deviceModel and then opens alertDialog, which prefills the name.
 * Saving that name goes through setDataOnFirebase, which either appends this device and rewrites
 * the whole list or updates the name and token at its stored index. sendNotification posts a push
 * message and, if it succeeds, marks the target device's wifi as off.
 */
package com.drarevio.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drarevio.Model.DeviceModel;
import com.drarevio.Pref.SaveData;
import com.drarevio.Utility.Constance;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds only the most recently shown dialog, so dismissProgrssDialog can close only that one.
     */
    private ProgressDialog progressDialog;
    private WifiManager wifiManager;
    private String TAG = "Firebase Get Device list Error";
    /**
     * Set by getCurrentDeviceDetail to the stored entry for this device; until then it is an empty
     * model whose null name makes alertDialog prefill the phone model.
     */
    public DeviceModel deviceModel = new DeviceModel();
    /**
     * Reset by getCurrentDeviceDetail before each lookup; it ends the scan at the first match and
     * decides whether the name dialog is opened after the loop.
     */
    public boolean isFound = false;
    /**
     * Filled by the getUserDeviceList listener with only the stored entries that have an id;
     * alertDialog passes this list to setDataOnFirebase, which may append to it.
     */
    List<DeviceModel> deviceModelsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*Show error dialog*/
    public void showErrorDialog(Context mContext, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /*Check E-mail Varification*/
    public boolean isEmailValid(String email) {
        // The regex matcher throws NullPointerException on a null email, so callers must pass a
        // non-null string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*Get Wifi State*/
    public boolean isWifiEnble() {
        //Initializing the WifiManager object with the application context.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /*Get unique id*/
    public String getDeviceUniqueID() {
        // ANDROID_ID is the key every lookup below compares with getDeviceUniqID.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*Show progress dialog*/
    public void showProgressDialog(Context mContext) {
        progressDialog = ProgressDialog.show(mContext, null, "Loading..");
    }

    /*Dismiss progress dialog*/
    public void dismissProgrssDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void addDeviceDataOnFirebase(Context mContext, List<DeviceModel> deviceModelsArrayList) {
        // An empty list writes nothing, so the stored node is left untouched; otherwise the whole
        // device child is replaced, and Firebase stores the list as children "0", "1", ... that
        // the update methods address by index.
        if (deviceModelsArrayList.size() != 0) {
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext)).child(Constance.firebaseUserDevice);
            dbRef.setValue(deviceModelsArrayList);
        }
    }

    /**
     * The listener stays registered and runs on each change of the user node, so the field list is
     * rebuilt every time. The returned list holds at most the one parsed model and is filled only
     * when the first snapshot arrives, after this method has already returned.
     */
    public List<DeviceModel> getUserDeviceList(Context mContext) {
        final List<DeviceModel> deviceModelList = new ArrayList<>();
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext));
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceModel deviceModel = new DeviceModel(dataSnapshot);
                    deviceModelList.clear();
                    deviceModelList.add(deviceModel);
                    deviceModelsArrayList.clear();
                    for (int i = 0; i < deviceModelList.size(); i++) {
                        for (int j = 0; j < deviceModelList.get(i).getDeviceModelList().size(); j++) {
                            // Entries without an id are dropped, so local indexes can differ from
                            // the stored keys: stored [A, no-id, B] becomes [A, B], with B at
                            // local index 1 but key "2".
                            if (deviceModelList.get(i).getDeviceModelList().get(j).getDeviceUniqID() != null) {
                                deviceModelsArrayList.add(deviceModelList.get(i).getDeviceModelList().get(j));
                            }
                        }
                    }
                    Log.e("Size", "" + deviceModelsArrayList.size());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(TAG, "Error trying to get classified ad for update " + error);
            }
        });
        return deviceModelList;
    }

    /*Update device on firebase*/
    public void updateDeviceOnFirebase(final Context mContext, final List<DeviceModel> deviceModelList, final String deviceuniqueid, final String name, final String firebaseToken) {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext));
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Indexes of the stored list, which keeps entries without an id, are the keys.
                    List<DeviceModel> storedDeviceList = new DeviceModel(dataSnapshot).getDeviceModelList();
                    for (int i = 0; i < storedDeviceList.size(); i++) {
                        if (storedDeviceList.get(i).getDeviceUniqID() != null && storedDeviceList.get(i).getDeviceUniqID().equalsIgnoreCase(deviceuniqueid)) {
                            final DatabaseReference dbRef1 = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext)).child(Constance.firebaseUserDevice).child("" + i);
                            // The two writes run only after this second single read of the entry
                            // returns.
                            dbRef1.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    dbRef1.child("devicename").setValue(name);
                                    // In Firebase, writing a null token removes the firebaseToken
                                    // child.
                                    dbRef1.child("firebaseToken").setValue(firebaseToken);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });
    }

    /*Get Current Device Object*/
    public void getCurrentDeviceDetail(final Context mContext, String email, final String deviceUniqueID) {
        // Reset before the asynchronous read, so a match from an earlier call cannot stop the
        // dialog from opening this time.
        isFound = false;
        // The child key here is the email argument, not the stored uid used by the other methods.
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(email);
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceModel deviceModel = new DeviceModel(dataSnapshot);
                    for (int j = 0; j < deviceModel.getDeviceModelList().size() && !isFound; j++) {
                        if (deviceModel.getDeviceModelList().get(j).getDeviceUniqID() != null && deviceModel.getDeviceModelList().get(j).getDeviceUniqID().equalsIgnoreCase(deviceUniqueID)) {
                            // The stored entry becomes the field that alertDialog reads to prefill
                            // the name.
                            BaseActivity.this.deviceModel = deviceModel.getDeviceModelList().get(j);
                            alertDialog(mContext);
                            isFound = true;
                        }
                    }
                }
                // If there is no match or the node is missing, the dialog still opens once,
                // prefilled from whatever deviceModel already holds.
                if (!isFound) {
                    alertDialog(mContext);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /*alert dialog*/
    public void alertDialog(final Context mContext) {
        String model = Build.MODEL;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Set Device Name");
        final EditText editText = new EditText(BaseActivity.this);
        // The stored name comes first, then the build model, and only when the model string is
        // empty does the field stay blank with a hint.
        if (deviceModel.getDevicename() == null) {
            if (model.equalsIgnoreCase("")) {
                editText.setHint("Enter name");
            } else {
                editText.setText(model);
            }
        } else {
            editText.setText(deviceModel.getDevicename());
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        editText.setSingleLine();
        editText.setLayoutParams(lp);
        builder.setView(editText);
        // Set up the buttons
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank input shows an error dialog instead of saving.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    dialog.dismiss();
                    // The field list is passed in, so setDataOnFirebase sees the devices that the
                    // getUserDeviceList listener last delivered.
                    setDataOnFirebase(mContext, deviceModelsArrayList, editText.getText().toString());
                } else {
                    showErrorDialog(mContext, "Please enter name!");
                }
            }
        });

        // The user cannot dismiss the dialog with back or an outside tap; it closes only through
        // Save.
        builder.setCancelable(false);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // BadTokenException is thrown when the activity window is no longer valid; it is
        // swallowed, so the dialog is simply not shown.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.getMessage();
        }

    }

    //Set data on Firebase
    private void setDataOnFirebase(Context mContext, List<DeviceModel> deviceModelsArrayList, String deviceName) {
        // The token may be null or empty, in which case the new model is built without one.
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.setEmail(SaveData.getEmail(mContext));
        deviceModel.setDevicename(deviceName);
        deviceModel.setUid(SaveData.getUserUid(mContext));
        deviceModel.setDeviceUniqID(getDeviceUniqueID());
        deviceModel.setWifiStatue(isWifiEnble());
        if (firebaseToken != null && !firebaseToken.equalsIgnoreCase("")) {
            deviceModel.setFirebaseToken(firebaseToken);
        }
        if (deviceModelsArrayList.size() > 0) {
            boolean isAdd = false;
            // The duplicate check compares ids without regard to case and stops at the first
            // match.
            for (int i = 0; i < deviceModelsArrayList.size() && !isAdd; i++) {
                if (deviceModelsArrayList.get(i).getDeviceUniqID()!=null && deviceModelsArrayList.get(i).getDeviceUniqID().equalsIgnoreCase(getDeviceUniqueID())) {
                    isAdd = true;
                }
            }
            // A new device is appended and the whole list rewritten: [A, B] plus C is stored as
            // keys "0", "1", "2". A known device is updated in place by updateDeviceOnFirebase
            // instead.
            if (!isAdd) {
                deviceModelsArrayList.add(deviceModel);
                addDeviceDataOnFirebase(mContext, deviceModelsArrayList);
            } else {
                updateDeviceOnFirebase(mContext, deviceModelsArrayList, getDeviceUniqueID(), deviceName, firebaseToken);
            }
        } else {
            // With nothing loaded yet, a one-entry list holding only this device is written.
            deviceModelsArrayList.add(deviceModel);
            addDeviceDataOnFirebase(mContext, deviceModelsArrayList);
        }
    }

    /*Set wifi statue in firebase*/
    public void setWifiStatueInFirebase(final Context mContext, final Boolean isWifiStatus) {
        // Finds the first stored entry with this device's id, writes the boolean to its wifiStatue
        // child, and then clears MainActivity.isWifiStatueMain; the break stops after that first
        // match.
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext));
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceModel deviceModel = new DeviceModel(dataSnapshot);
                    for (int i = 0; i < deviceModel.getDeviceModelList().size(); i++) {
                        if (deviceModel.getDeviceModelList().get(i).getDeviceUniqID() != null && deviceModel.getDeviceModelList().get(i).getDeviceUniqID().equalsIgnoreCase(getDeviceUniqueID())) {
                            final DatabaseReference dbRef1 = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext)).child(Constance.firebaseUserDevice).child("" + i);
                            dbRef1.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    dbRef1.child("wifiStatue").setValue(isWifiStatus);
                                    MainActivity.isWifiStatueMain = false;
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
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
     * Same lookup and write as setWifiStatueInFirebase, but it matches the id of the given device
     * and leaves the MainActivity flag alone.
     */
    public void setWifiStatueOFF(final Context mContext,final DeviceModel device, final Boolean isWifiStatus) {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext));
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    DeviceModel deviceModel = new DeviceModel(dataSnapshot);
                    for (int i = 0; i < deviceModel.getDeviceModelList().size(); i++) {
                        if (deviceModel.getDeviceModelList().get(i).getDeviceUniqID() != null && deviceModel.getDeviceModelList().get(i).getDeviceUniqID().equalsIgnoreCase(device.getDeviceUniqID())) {
                            final DatabaseReference dbRef1 = FirebaseDatabase.getInstance().getReference().child(Constance.firebaseUser).child(SaveData.getUserUid(mContext)).child(Constance.firebaseUserDevice).child("" + i);
                            dbRef1.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    dbRef1.child("wifiStatue").setValue(isWifiStatus);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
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

    /*Send notification on firebase*/
    public void sendNotification(final Context mContext, final DeviceModel deviceModel, String deviceToken, String deviceTokenService) {

        AsyncHttpClient client = new AsyncHttpClient();
        // The Authorization header carries Constance.serverKey for the send endpoint.
        client.addHeader("Authorization", Constance.serverKey);
        client.addHeader("Content-Type", "application/json");
        JSONObject json = new JSONObject();
        // Stays null if building the JSON or the entity fails, and is then posted as a null body.
        StringEntity entity = null;
        try {
            // "to" is the target device token, wifistatus is always the string "false",
            // deviceToken is the caller's service token, and the request type is "wifi".
            json.put("to", deviceToken);
            json.put("wifistatus","false");
            json.put("deviceToken",deviceTokenService);
            json.put(Constance.requestType,"wifi");
            entity = new StringEntity(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(mContext, Constance.fcmSendUrl, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("Response", "" + response);
                // Only after a successful send is the target device's wifiStatue set to false in
                // the database; a null model skips that write.
                if(deviceModel!=null){
                    setWifiStatueOFF(mContext,deviceModel,false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure the error is only logged and the database stays unchanged.
                Log.e("Response", "" + errorResponse);

            }
        });

    }


}
