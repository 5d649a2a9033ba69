// Stand-in for the NewbieGuide library (vendored under package "guide"; not served by any
// registry): lets the app draw over a highlighted area.
package guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
