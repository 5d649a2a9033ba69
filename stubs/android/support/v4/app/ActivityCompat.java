// Stand-in for the old support library's ActivityCompat (com.android.support:support-compat, not served here).
// ARouter 1.5.2 is built against it; an androidx app gets it rewritten to androidx by Jetifier.
// Only the members ARouter calls, handed on to androidx's ActivityCompat as the rewrite would.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.content.ContextCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
