// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** Draws the entries as slices of a ring (or a full pie without the hole). */
public class PieChart extends Chart<PieData> {

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Value texts show each slice's share in percent instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Start angle of the first slice, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // The flag is only stored and nothing here reads it, so the pie never turns by touch. In
        // MPAndroidChart, with this flag on, dragging rotates the pie.
        mRotationEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    /**
     * No slice is ever drawn as selected. PieChart does not override getHighlightByTouchPoint, so
     * a tap leaves mHighlight null. In MPAndroidChart a tapped slice is highlighted and shifted
     * outward.
     */
    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        List<PieEntry> values = set.getValues();
        float total = 0;
        for (PieEntry e : values) total += e.getValue();
        if (total <= 0) return;
        RectF content = baseContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        if (radius <= 0) return;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = mRotationAngle;
        mSlicePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.size(); i++) {
            float sweep = values.get(i).getValue() / total * 360f;
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mSlicePaint);
            angle += sweep;
        }
        if (mDrawHole) {
            if (mTransparentCircleRadius > mHoleRadius) {
                mSlicePaint.setColor(mTransparentCircleColor);
                mSlicePaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mSlicePaint);
            }
            mSlicePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mSlicePaint);
        }
        // Value and label texts at the middle of each slice's ring.
        float textRadius = mDrawHole ? radius * (1 + mHoleRadius / 100f) / 2f : radius * 0.6f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        angle = mRotationAngle;
        for (int i = 0; i < values.size(); i++) {
            PieEntry e = values.get(i);
            float sweep = e.getValue() / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float tx = cx + (float) (textRadius * Math.cos(mid));
            float ty = cy + (float) (textRadius * Math.sin(mid));
            angle += sweep;
            if (sweep == 0) continue;
            if (set.isDrawValuesEnabled() && set.getValueTextSize() > 0) {
                float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler), tx, ty, mTextPaint);
                ty += mTextPaint.getTextSize();
            }
            if (e.getLabel() != null && !e.getLabel().isEmpty() && mEntryLabelTextSize > 0) {
                mTextPaint.setTextSize(dp(mEntryLabelTextSize));
                mTextPaint.setColor(mEntryLabelColor);
                canvas.drawText(e.getLabel(), tx, ty, mTextPaint);
            }
        }
    }
}
