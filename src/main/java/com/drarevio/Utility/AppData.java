package com.drarevio.Utility;

/**
 * Process-wide state. isAccess turns true once the lock screen has been shown in this process.
 */
public class AppData {
    public static boolean isAccess = false;
}
