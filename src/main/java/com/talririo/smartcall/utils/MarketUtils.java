/*
 * Sends the user to an app's store listing, first through the market: scheme and then through the
 * web page.
 */
package com.talririo.smartcall.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void toMarket(Context context, String pkg) {
        // NEW_TASK lets a non-Activity context, such as the application, start the activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
