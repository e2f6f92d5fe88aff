/*
 * Holds one device record (email, uid, Wi-Fi flag, token, name and unique ID) and can also parse a
 * user node from the Firebase Realtime Database into a list of such records. The parsing
 * constructor reads the node's child under Constance.firebaseUserDevice as an ordered list, so
 * each parsed record's index matches the child key that MyFirebaseMessagingService later writes
 * to. The no-argument constructor builds the per-device records and leaves every field at its
 * default.
 */
package com.drarevio.Model;

import com.google.firebase.database.DataSnapshot;
import com.drarevio.Utility.Constance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceModel {
    /**
     * When the object is built from a snapshot, these fields also serve as scratch space for each
     * entry, so afterwards they hold the values of the last entry parsed.
     */
    String uid;
    String email;
    boolean wifiStatue;
    String firebaseToken;
    String devicename;
    String deviceUniqID;
    /**
     * Filled only by the parsing constructor; records built with the no-argument constructor keep
     * it empty.
     */
    List<DeviceModel> deviceModelList = new ArrayList<>();
    public DeviceModel(DataSnapshot dataSnapshot) {
        // Expects the snapshot value to be a map of the node's children keyed by name.
        Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
        if (map.containsKey(Constance.firebaseUserDevice)){
            if (map.get(Constance.firebaseUserDevice)!= null) {
                // Firebase returns children keyed by consecutive integers as a list, with null for
                // missing keys, which is why null slots are handled below.
                ArrayList<Object> arrayList = (ArrayList<Object>) map.get(Constance.firebaseUserDevice);
                for (int i = 0 ;i<arrayList.size();i++) {
                    Map obj = arrayList.get(i) == null ? new HashMap() : (Map) arrayList.get(i);
                    DeviceModel deviceModel = new DeviceModel();

                    // Every stored slot gets an entry, a null slot one with no fields, so list
                    // index i stays the stored key
                    try {
                        // Every string field follows the same rule: an absent key gives null, a
                        // key with a null value gives an empty string, and otherwise the stored
                        // string is used. For example, {"email": null} yields an empty email while
                        // {} yields a null one.
                        email = obj.containsKey("email") ? (String) (obj.get("email") == null ? "" : obj.get("email")) : null;
                        uid = obj.containsKey("uid") ? (String) (obj.get("uid") == null ? "" : obj.get("uid")) : null;
                        // An absent or null "wifiStatue" becomes false.
                        wifiStatue=obj.containsKey("wifiStatue") ? (Boolean) (obj.get("wifiStatue") == null ? false : obj.get("wifiStatue")) : false;
                        firebaseToken =obj.containsKey("firebaseToken") ? (String) (obj.get("firebaseToken") == null ? "" : obj.get("firebaseToken")) : null;
                        devicename =obj.containsKey("devicename") ? (String) (obj.get("devicename") == null ? "" : obj.get("devicename")) : null;
                        deviceUniqID=obj.containsKey("deviceUniqID") ? (String) (obj.get("deviceUniqID") == null ? "" : obj.get("deviceUniqID")) : null;
                        deviceModel.setEmail(email);
                        deviceModel.setWifiStatue(wifiStatue);
                        deviceModel.setDevicename(devicename);
                        deviceModel.setDeviceUniqID(deviceUniqID);
                        deviceModel.setUid(uid);
                        deviceModel.setFirebaseToken(firebaseToken);
                        deviceModelList.add(deviceModel);

                    }
                    catch (NullPointerException e){
                    }
                }
            }
        }
    }

    /**
     * Used for the per-device entries; all fields stay null or false until set.
     */
    public DeviceModel() {

    }



    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isWifiStatue() {
        return wifiStatue;
    }

    public void setWifiStatue(boolean wifiStatue) {
        this.wifiStatue = wifiStatue;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDeviceUniqID() {
        return deviceUniqID;
    }

    public void setDeviceUniqID(String deviceUniqID) {
        this.deviceUniqID = deviceUniqID;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DeviceModel> getDeviceModelList() {
        return deviceModelList;
    }

    public void setDeviceModelList(List<DeviceModel> deviceModelList) {
        this.deviceModelList = deviceModelList;
    }
}
