/*
 * Draws the image inside a circle inscribed in the padded content area, then strokes a ring on
 * that circle's outer edge. The constructor reads the two XML attributes and then forces centre
 * crop, so a scale type given in XML is replaced. onDraw uses two off-screen layers. The lower
 * layer holds a filled circle. The image is drawn into the upper layer and merged with SRC_IN, so
 * only its pixels over the circle survive.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talririo.jiafeigou.R;

/**
 * Image view that shows its picture centre-cropped to a circle, with an optional ring of
 * civ_border_width / civ_border_color around it.
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Also shrinks the image circle, because the mask radius is the outer radius minus this width.
     */
    private int borderWidth;
    private int borderColor;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        a.recycle();
        setScaleType(ScaleType.CENTER_CROP);
        // SRC_IN keeps source pixels only where the destination already has pixels, so the
        // circle's colour never shows, only its coverage.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Ring width in px; 0 draws no ring. */
    public void setBorderWidth(int borderWidth) {
        if (this.borderWidth != borderWidth) {
            this.borderWidth = borderWidth;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        // Example: a content area of 100 x 80 px puts the centre 50 and 40 px in from the padding
        // edges, with an outer radius of 40.
        float outerRadius = Math.min(width, height) / 2f;

        // Draw the circle, then the picture composited SRC_IN so only its part inside the circle stays.
        int layer = canvas.saveLayer(left, top, left + width, top + height, null);
        // Clamped at 0, so a ring wider than the radius hides the image rather than giving a
        // negative radius.
        canvas.drawCircle(cx, cy, Math.max(0f, outerRadius - borderWidth), maskPaint);
        canvas.saveLayer(left, top, left + width, top + height, imagePaint);
        super.onDraw(canvas);
        // Pops both layers at once: the image layer merges into the mask layer, which then merges
        // into the view's canvas.
        canvas.restoreToCount(layer);

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so this radius puts the ring's outer edge on the
            // outer radius. With radius 40 and width 4 the ring spans 36 to 40 and meets the image
            // circle exactly.
            canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
        }
    }
}
