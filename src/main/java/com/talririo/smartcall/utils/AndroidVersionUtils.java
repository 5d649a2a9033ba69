/*
 * One static check of the running platform's API level.
 */
package com.talririo.smartcall.utils;

import android.os.Build;

public class AndroidVersionUtils {

    /**
     * True on Android 10 (API 29) and later.
     */
    public static boolean isOverAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
