package com.drarevio.Utility;

/**
 * The app's constants. setStatusBarColor comes from the lock library's Constance.
 */
public class Constance extends com.norrotia.locker.utils.Constance {
    public static final String firebaseUser = "Users";
    public static final String firebaseUserDevice = "UserDevices";
    public static final String requestType = "requestType";
    /** The push server key header. No real key is had here: this placeholder is refused by the real service. */
    public static final String serverKey = "key=YOUR_SERVER_KEY";
    public static final String feedbackEmail = "feedback@example.com";
    public static final String paypalUrl = "https://www.paypal.com/";
    public static final String kmsofUrl = "https://www.example.com/";
    /** Where pushes are sent; a run or test may point it at the stand-in on this machine. */
    public static String fcmSendUrl = "https://fcm.googleapis.com/fcm/send";
}
