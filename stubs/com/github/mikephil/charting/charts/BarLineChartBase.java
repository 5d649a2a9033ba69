// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts on x/y axes: draws the left axis' grid lines and labels and the x axis' labels, and maps
 * values to pixels for the subclass that draws the data.
 */
public abstract class BarLineChartBase<T> extends Chart<T> {

    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    /**
     * Nothing draws this axis, so its settings have no effect here. MPAndroidChart draws the right
     * axis as well unless it is disabled.
     */
    protected YAxis mAxisRight = new YAxis();
    protected boolean mScaleEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected int mMaxVisibleCount = 100;

    protected RectF mContent = new RectF();
    protected float mXMin, mXMax, mYMin, mYMax;
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        // The flag is only stored. The stub handles no touches, so charts never zoom either way,
        // while MPAndroidChart lets users pinch-zoom when scaling is enabled.
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Value texts are drawn only while a data set has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** Bounds of the data: {xMin, xMax, yMin, yMax}, or null when there are no entries. */
    protected abstract float[] dataBounds();

    /** Extra x room on each side (bars need half a bar). */
    protected float xPadding() {
        return 0f;
    }

    protected float px(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float py(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float[] b = dataBounds();
        if (b == null) return;
        mXMin = b[0] - xPadding();
        mXMax = b[1] + xPadding();
        if (mXAxis.isAxisMinCustom()) mXMin = mXAxis.getAxisMinimum();
        if (mXMax <= mXMin) mXMax = mXMin + 1;
        float range = b[3] - b[2];
        if (range == 0) range = Math.abs(b[3]) == 0 ? 1 : Math.abs(b[3]);
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : b[2] - range * mAxisLeft.getSpaceBottom() / 100f;
        mYMax = b[3] + range * mAxisLeft.getSpaceTop() / 100f;
        if (mYMax <= mYMin) mYMax = mYMin + 1;

        mTextPaint.setTextAlign(Paint.Align.LEFT);
        boolean yLabels = mAxisLeft.isEnabled() && mAxisLeft.getTextSize() > 0;
        boolean xLabels = mXAxis.isEnabled() && mXAxis.getTextSize() > 0;
        float yLabelWidth = 0;
        if (yLabels) {
            mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            for (float v : yLabelValues()) {
                yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(mAxisLeft.getValueFormatter().getFormattedValue(v, mAxisLeft)));
            }
            yLabelWidth += dp(6);
        }
        float xLabelHeight = xLabels ? dp(mXAxis.getTextSize()) + dp(6) : 0;
        RectF base = baseContentRect();
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float half = dp(mAxisLeft.getTextSize()) / 2f;
        mContent.set(base.left + yLabelWidth, base.top + (bottom ? half : xLabelHeight),
                base.right - dp(4), base.bottom - (bottom ? xLabelHeight : half));
        mViewPortHandler.getContentRect().set(mContent);
        if (mContent.width() <= 0 || mContent.height() <= 0) return;

        if (mDrawGridBackground) {
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mLinePaint);
        }
        drawYAxis(canvas, yLabels);
        drawXAxis(canvas, xLabels, bottom);
        drawData(canvas);
    }

    protected abstract void drawData(Canvas canvas);

    private List<Float> yLabelValues() {
        List<Float> values = new ArrayList<>();
        int n = mAxisLeft.getLabelCount();
        // Labels always split the range into even steps from bottom to top. MPAndroidChart does
        // that only when the label count is forced, and otherwise rounds the step to a tidy value.
        for (int i = 0; i < n; i++) values.add(mYMin + i * (mYMax - mYMin) / (n - 1));
        return values;
    }

    private void drawYAxis(Canvas canvas, boolean labels) {
        if (!mAxisLeft.isEnabled()) return;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dp(1));
        mTextPaint.setColor(mAxisLeft.getTextColor());
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v : yLabelValues()) {
            float y = py(v);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(mAxisLeft.getGridColor());
                mLinePaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
                canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
                mLinePaint.setPathEffect(null);
            }
            if (labels) {
                canvas.drawText(mAxisLeft.getValueFormatter().getFormattedValue(v, mAxisLeft),
                        mContent.left - dp(4), y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mLinePaint);
        }
    }

    /** Label positions: evenly spread when forced, else whole steps from the minimum. */
    private List<Float> xLabelValues() {
        List<Float> values = new ArrayList<>();
        int n = mXAxis.getLabelCount();
        float min = mXMin + xPadding();
        float max = mXMax - xPadding();
        if (mXAxis.isForceLabelsEnabled()) {
            for (int i = 0; i < n; i++) values.add(min + i * (max - min) / (n - 1));
        } else {
            float step = Math.max(1f, (float) Math.ceil((max - min) / (n - 1)));
            for (float v = (float) Math.ceil(min); v <= max + 0.001f; v += step) values.add(v);
        }
        return values;
    }

    private void drawXAxis(Canvas canvas, boolean labels, boolean bottom) {
        if (!mXAxis.isEnabled()) return;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dp(1));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float axisY = bottom ? mContent.bottom : mContent.top;
        for (float v : xLabelValues()) {
            float x = px(v);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(mXAxis.getGridColor());
                mLinePaint.setPathEffect(mXAxis.getGridDashPathEffect());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
                mLinePaint.setPathEffect(null);
            }
            if (labels) {
                float textY = bottom ? axisY + dp(4) + mTextPaint.getTextSize() : axisY - dp(4);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(v, mXAxis), x, textY, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mLinePaint);
        }
    }
}
