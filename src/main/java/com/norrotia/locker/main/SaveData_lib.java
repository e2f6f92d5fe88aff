/*
 * Static helpers that keep a "has passcode" flag and a password string in the default
 * SharedPreferences, with each setter committing synchronously.
 */
package com.norrotia.locker.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SaveData_lib {

    static final String PASSCODE = "passowrd";
    static final String PASSWORD = "password";

    /**
     * Mutable default that getIsHavePasscode returns when no flag is stored; setIsHavePasscode
     * does not change it.
     */
    public static boolean isHavePasscode = false;

    protected static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setIsHavePasscode(Context context, boolean isHavepass) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PASSCODE, isHavepass);
        // commit writes synchronously, so a read made right after sees the new value.
        editor.commit();
    }

    public static boolean getIsHavePasscode(Context context) {
        return getSharedPreferences(context).getBoolean(PASSCODE, isHavePasscode);
    }

    public static void setPassword(Context context, String isHavepass) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PASSWORD, isHavepass);
        editor.commit();
    }

    public static String getPASSWORD(Context context) {
        // Returns an empty string when no password has been stored.
        return getSharedPreferences(context).getString(PASSWORD, "");
    }
}
