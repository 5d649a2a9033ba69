/*
 * Reads the corner radius and border from XML attributes, which the two setters can change later.
 * onDraw first draws the image clipped to a rounded rectangle inside the padding, then strokes the
 * border inside that same outline. Drawing the image twice into offscreen layers does the
 * clipping, so the image drawable itself is never changed.
 */
package com.talririo.smartcall.widget.corner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talririo.jiafeigou.R;

/**
 * Image view with rounded corners (riv_corner_radius) and an optional border along them
 * (riv_border_width / riv_border_color, or setBorderWidth / setBorderColor).
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * Corner radius in px, used both for the image mask and, reduced by half the border width, for
     * the border.
     */
    private float cornerRadius;
    private float borderWidth;
    private int borderColor;
    private final RectF rect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Combines the image layer with the mask using SRC_IN, so the image is kept only where the
     * mask has been drawn.
     */
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f);
        borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0f);
        // The border is black unless the XML sets a colour; a width of 0 (the default) means no
        // border.
        borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
        a.recycle();
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A stroke is centred on its path, which is why onDraw insets the rectangle by half the
        // width.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        // Redraws only when the value actually changes.
        if (borderColor != color) {
            borderColor = color;
            invalidate();
        }
    }

    /** Border width in px. */
    public void setBorderWidth(float width) {
        if (borderWidth != width) {
            borderWidth = width;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Nothing is drawn when the padding leaves no area, which also covers an unlaid view of
        // size 0.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // Draw the rounded rect, then the picture composited SRC_IN so the corners are cut off.
        int layer = canvas.saveLayer(rect, null);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, maskPaint);
        // Everything the superclass draws lands in this inner layer; when it is restored, it is
        // blended onto the mask through imagePaint.
        canvas.saveLayer(rect, imagePaint);
        super.onDraw(canvas);
        // Pops both layers in one call: the inner one with SRC_IN onto the mask, then the clipped
        // result onto the canvas.
        canvas.restoreToCount(layer);

        if (borderWidth > 0) {
            float half = borderWidth / 2f;
            // Insetting by half the width keeps the whole stroke inside the image area. For a 4 px
            // border and a 10 px radius, the edges move in 2 px and the radius becomes 8.
            rect.inset(half, half);
            // Never negative, even when the border is wider than twice the corner radius.
            float radius = Math.max(0f, cornerRadius - half);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }
}
