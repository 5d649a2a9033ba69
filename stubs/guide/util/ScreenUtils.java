// Stand-in for the NewbieGuide library (vendored under package "guide"; not served by any
// registry): screen helpers.
package guide.util;

import android.content.Context;

public class ScreenUtils {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
