// Stand-in for the NewbieGuide library (vendored under package "guide"; not served by any
// registry): one page of a guide, with its highlights.
package guide.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {

    final List<HighLight> highLights = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding,
                                             HighlightOptions options) {
        highLights.add(new HighLight(view, shape, round, padding, options));
        return this;
    }

    /**
     * The page as a layer over the screen: dimmed, with a clear hole over each highlight, its tip
     * beside it. A tap on a highlight runs its click listener; any tap ends the page (onDone).
     */
    public View createLayer(Context context, Runnable onDone) {
        return new Layer(context, onDone);
    }

    private class Layer extends FrameLayout {
        private final Paint dimPaint = new Paint();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Runnable onDone;
        private boolean tipsAdded;

        Layer(Context context, Runnable onDone) {
            super(context);
            this.onDone = onDone;
            setWillNotDraw(false);
            setClickable(true);
            // The hole is cut with CLEAR, which needs an off-screen layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            dimPaint.setColor(Color.argb(0xB0, 0, 0, 0));
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (!tipsAdded && getWidth() > 0) {
                tipsAdded = true;
                post(() -> {
                    for (HighLight h : highLights) {
                        if (h.options != null && h.options.relativeGuide != null) {
                            h.options.relativeGuide.addTo(this, h.getRectIn(this));
                        }
                    }
                });
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
            for (HighLight h : highLights) {
                RectF rect = h.getRectIn(this);
                canvas.drawRoundRect(rect, h.round, h.round, clearPaint);
                if (h.options != null && h.options.onHighlightDrewListener != null) {
                    h.options.onHighlightDrewListener.onHighlightDrew(canvas, rect);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                return true;
            }
            for (HighLight h : highLights) {
                if (h.getRectIn(this).contains(event.getX(), event.getY())
                        && h.options != null && h.options.onClickListener != null) {
                    h.options.onClickListener.onClick(h.view);
                    break;
                }
            }
            onDone.run();
            return true;
        }
    }
}
