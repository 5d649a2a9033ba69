// Stand-in for the old support library's ViewCompat (com.android.support:support-compat, not served here).
// hellocharts 1.5.8 is built against it; an androidx app gets it rewritten to androidx by Jetifier.
// Only the member hellocharts calls.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
