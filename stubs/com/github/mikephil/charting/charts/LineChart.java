// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/** Draws each data set as a line through its entries. */
public class LineChart extends BarLineChartBase<LineData> {

    private final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float[] dataBounds() {
        float[] b = null;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            if (b == null) b = new float[]{Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
            b[0] = Math.min(b[0], set.getXMin());
            b[1] = Math.max(b[1], set.getXMax());
            b[2] = Math.min(b[2], set.getYMin());
            b[3] = Math.max(b[3], set.getYMax());
        }
        return b;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < values.size(); i++) {
                float x = px(values.get(i).getX());
                float y = py(values.get(i).getY());
                if (i == 0) line.moveTo(x, y);
                else line.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px(values.get(values.size() - 1).getX()), mContent.bottom);
                fill.lineTo(px(values.get(0).getX()), mContent.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int saveId = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(saveId);
                } else {
                    mDataPaint.setStyle(Paint.Style.FILL);
                    mDataPaint.setColor(set.getFillColor());
                    mDataPaint.setAlpha(85);
                    canvas.drawPath(fill, mDataPaint);
                }
            }
            mDataPaint.setStyle(Paint.Style.STROKE);
            // The line is always 1 dp wide here. MPAndroidChart uses the set's line width, which
            // is 2.5 dp by default.
            mDataPaint.setStrokeWidth(dp(1));
            mDataPaint.setColor(set.getColor());
            canvas.drawPath(line, mDataPaint);
            mDataPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                if (set.isDrawCirclesEnabled()) {
                    mDataPaint.setColor(set.getColor(i));
                    // Each circle is always a solid disc of radius 4 dp with no hole.
                    // MPAndroidChart draws it at the set's circle radius, 8 dp by default, with a
                    // hole in the middle.
                    canvas.drawCircle(px(e.getX()), py(e.getY()), dp(4), mDataPaint);
                }
                if (set.isDrawValuesEnabled() && values.size() < mMaxVisibleCount && set.getValueTextSize() > 0) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, 0, mViewPortHandler),
                            px(e.getX()), py(e.getY()) - dp(6), mTextPaint);
                }
            }
        }
        drawHighlight(canvas);
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) return;
        LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        Entry entry = null;
        for (Entry e : set.getValues()) {
            if (e.getX() == mHighlight.getX()) entry = e;
        }
        if (entry == null) return;
        float x = px(entry.getX());
        float y = py(entry.getY());
        mDataPaint.setStyle(Paint.Style.STROKE);
        mDataPaint.setColor(set.getHighLightColor());
        mDataPaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
        mDataPaint.setPathEffect(set.getDashPathEffectHighlight());
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mDataPaint);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(mContent.left, y, mContent.right, y, mDataPaint);
        }
        mDataPaint.setPathEffect(null);
        if (mMarker != null) {
            mMarker.refreshContent(entry, mHighlight);
            mMarker.draw(canvas, x, y);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mContent.width() <= 0) return null;
        List<LineDataSet> sets = mData.getDataSets();
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            if (!sets.get(s).isHighlightEnabled()) continue;
            for (Entry e : sets.get(s).getValues()) {
                float d = Math.abs(px(e.getX()) - x);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }
}
