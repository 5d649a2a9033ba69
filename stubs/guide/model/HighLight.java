// Stand-in for the NewbieGuide library (vendored under package "guide"; not served by any
// registry): a view to highlight on a guide page.
package guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    /**
     * Only ROUND_RECTANGLE exists in this stub; the library's Shape also has CIRCLE, RECTANGLE and
     * OVAL.
     */
    public enum Shape {
        ROUND_RECTANGLE
    }

    final View view;
    final Shape shape;
    final int round;
    final int padding;
    final HighlightOptions options;

    HighLight(View view, Shape shape, int round, int padding, HighlightOptions options) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.options = options;
    }

    /** The view's bounds inside the given layer view, widened by the padding. */
    RectF getRectIn(View layer) {
        int[] target = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(target);
        layer.getLocationInWindow(origin);
        float left = target[0] - origin[0] - padding;
        float top = target[1] - origin[1] - padding;
        return new RectF(left, top, left + view.getWidth() + 2 * padding, top + view.getHeight() + 2 * padding);
    }
}
