/*
 * Asks the media scanner to index one saved file.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class AlbumNotifyHelper {

    /**
     * Has the media scanner index the saved file so it shows up in the gallery.
     */
    public static void scanFile(Context context, String path) {
        // The application context keeps the scan from holding on to a caller's activity; there is
        // no callback, so the result is not reported.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
