/*
 * Static utilities: one turns a string into its lowercase hex SHA-1 digest, and another shows a
 * long Snackbar on an activity's content view; the two do not depend on each other.
 */
package com.norrotia.locker.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;

public class Encryptor {
    /**
     * Each byte is masked to 0..255 and single-digit hex gets a leading zero, so 0x0A becomes "0a"
     * and a 20-byte SHA-1 digest becomes 40 characters.
     */
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp;
        for (int i = 0; i < bts.length; i++) {
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        des = des.toLowerCase(Locale.ENGLISH);
        return des;
    }
    public static String getSHA1(String pwd) {
        // Null or empty input returns null, and so does an unavailable algorithm.
        if (TextUtils.isEmpty(pwd)) {
            return null;
        }
        MessageDigest messageDigest;
        String digestAsHex;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            return null;
        }
        // getBytes uses the platform default charset, so the same text always hashes the same way
        // on one platform.
        byte[] data = pwd.getBytes();
        // digests every byte of the encoded string
        messageDigest.update(data, 0, data.length);
        byte[] digest = messageDigest.digest();
        digestAsHex = bytes2Hex(digest);
        return digestAsHex;
    }

    public static void snackPeak(Activity activity, String s){
        Snackbar mSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), s, Snackbar.LENGTH_LONG);
        mSnackbar.show();
    }


}
