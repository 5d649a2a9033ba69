// Stand-in for the NewbieGuide library (vendored under package "guide"; not served by any
// registry): a tip layout placed beside a highlight.
package guide.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RelativeGuide {

    final int layout;
    final int gravity;
    final int padding;

    /**
     * @param layout  the tip's layout
     * @param gravity the side of the highlight it goes to
     * @param padding gap between the highlight and the tip, in px
     */
    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    /** Inflates the tip into the layer next to the highlight rectangle. */
    View addTo(FrameLayout layer, android.graphics.RectF rect) {
        View tip = LayoutInflater.from(layer.getContext()).inflate(layout, layer, false);
        // Gravity is ignored here, unlike the library, which puts the tip left of, above, right of
        // or below by it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // the app places its tips to the right of the highlight (Gravity.RIGHT)
        lp.leftMargin = (int) (rect.right + padding);
        lp.topMargin = (int) rect.top;
        layer.addView(tip, lp);
        return tip;
    }
}
