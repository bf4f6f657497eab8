/*
 * Static wrappers around android.util.Log that log a tag and message at debug, error or info
 * level, each gated by its own flag. All three flags start true.
 */
package com.obdaren.app;

import android.util.Log;

public class AppLog {

    private static boolean sFlagDebug = true;
    private static boolean sFlagInfo = true;
    private static boolean sFlagErr = true;

    public static void showLogD(String tag, String message) {
        if (sFlagDebug) {
            Log.d(tag, message);
        }
    }

    public static void showLogE(String tag, String message) {
        if (sFlagErr) {
            Log.e(tag, message);
        }
    }

    public static void showLogI(String tag, String message) {
        if (sFlagInfo) {
            Log.i(tag, message);
        }
    }

}
