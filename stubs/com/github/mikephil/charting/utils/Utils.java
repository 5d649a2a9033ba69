// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
