// Stand-in for the log helper of the TOCO player SDK (com.ixretro.playlibrary), which no registry here serves.
package com.ixretro.playlibrary.utils;

import android.util.Log;

/**
 * Info and error lines under the caller's tag.
 */
public class LogUtil {

    public static void LOGI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
