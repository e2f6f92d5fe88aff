/*
 * Static helpers that save and read the signed-in user's email and uid, a purchase flag, and a
 * spinner index with an enabled flag, all through the getSharedPreferences inherited from
 * SaveData_lib. Each writer opens one editor, puts its keys and calls commit, which writes
 * synchronously, so a read straight afterwards sees the new values. When a key was never written,
 * readers return "" for email and uid, 0 for the spinner and false for enable.
 */
package com.drarevio.Pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrotia.locker.main.SaveData_lib;

/**
 * The app's saved user and timer, on the same default preferences as the lock library's passcode.
 */
public class SaveData extends SaveData_lib {

    static final String EMAIL = "email";
    static final String USER_UID = "userUid";
    static final String IN_APP_PURCHASE = "inAppPurchase";
    static final String SPINNER = "spinner";
    static final String ENABLE = "enable";

    /**
     * Email and uid go in one commit, so a reader never sees one updated without the other.
     */
    public static void userData(Context context, String email, String uid) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMAIL, email);
        editor.putString(USER_UID, uid);
        editor.commit();
    }

    public static String getEmail(Context context) {
        return getSharedPreferences(context).getString(EMAIL, "");
    }

    public static String getUserUid(Context context) {
        return getSharedPreferences(context).getString(USER_UID, "");
    }

    public static void setInAppPurchas(Context context, boolean isPurchased) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IN_APP_PURCHASE, isPurchased);
        editor.commit();
    }

    /**
     * The spinner index and the enabled flag are always written together in one commit.
     */
    public static void setData(Context context, int spinner, boolean isEnable) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(SPINNER, spinner);
        editor.putBoolean(ENABLE, isEnable);
        editor.commit();
    }

    public static int getSpinner(Context context) {
        return getSharedPreferences(context).getInt(SPINNER, 0);
    }

    public static boolean isEnable(Context context) {
        return getSharedPreferences(context).getBoolean(ENABLE, false);
    }
}
