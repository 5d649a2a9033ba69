// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Draws each entry as a bar centred on its x, from 0 up to its value. */
public class BarChart extends BarLineChartBase<BarData> {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected float xPadding() {
        return mData == null ? 0f : mData.getBarWidth() / 2f;
    }

    @Override
    protected float[] dataBounds() {
        float[] b = null;
        for (IBarDataSet set : mData.getDataSets()) {
            if (set.getValues().isEmpty()) continue;
            // Only maxima are gathered and the minimum stays 0, so negative values never extend
            // the axis downward. MPAndroidChart's bar chart spans the data's minimum as well.
            if (b == null) b = new float[]{Float.MAX_VALUE, -Float.MAX_VALUE, 0f, 0f};
            b[0] = Math.min(b[0], set.getXMin());
            b[1] = Math.max(b[1], set.getXMax());
            b[3] = Math.max(b[3], set.getYMax());
        }
        return b;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            List<BarEntry> values = set.getValues();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                float left = px(e.getX() - half);
                float right = px(e.getX() + half);
                float base = py(Math.max(0f, mYMin));
                if (mDrawBarShadow) {
                    mBarPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, mContent.top, right, mContent.bottom, mBarPaint);
                }
                float top = py(e.getY());
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mBarPaint);
                // The limit is checked against this set's own entry count. MPAndroidChart compares
                // the whole data's entry count, scaled by zoom, with it.
                if (set.isDrawValuesEnabled() && values.size() < mMaxVisibleCount && set.getValueTextSize() > 0) {
                    String text = set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler);
                    float y = mDrawValueAboveBar ? top - dp(4) : top + mTextPaint.getTextSize() + dp(2);
                    canvas.drawText(text, (left + right) / 2f, y, mTextPaint);
                }
            }
        }
    }
}
