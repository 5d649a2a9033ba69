/*
 * A FrameLayout that paints a translucent red fill over its whole area. It then draws thick red
 * border lines: the full left and right edges, and short segments of cornorWidth at both ends of
 * the top and bottom edges. Its children are drawn last, on top. As a Shaper it reports its bounds
 * in parent coordinates and itself as the shaper view.
 */
package com.talririo.smartcall.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.msg.dp.RectF;

public class EffectHistoryLayout extends FrameLayout implements Shaper {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorCorner;

    private int colorRect = Color.parseColor("#40FA0A0A");
    private int cornorWidth;


    public EffectHistoryLayout(Context context) {
        super(context);
        init();
    }

    public EffectHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EffectHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        colorCorner = Color.parseColor("#FFFA0A0A");
        mPaint.setColor(Color.RED);
        // These stroke settings are replaced in dispatchDraw before any line is drawn.
        mPaint.setStrokeWidth(12);
        mPaint.setStyle(Paint.Style.STROKE);

        ViewConfiguration.get(getContext());
        // Length of each top and bottom corner segment, read from a dimension resource.
        cornorWidth = getResources().getDimensionPixelSize(R.dimen.y30);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shared paint is left in STROKE mode by the previous frame, so it must switch back to
        // FILL before the background is painted.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(colorRect);

        int height = getHeight();
        int width = getWidth();

        //画红色半透背景
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(colorCorner);
        // The stroke is centered on each line, so for lines drawn along the view's edges about
        // half of the 22px width lies outside the view bounds.
        mPaint.setStrokeWidth(22);
        mPaint.setStyle(Paint.Style.STROKE);
        //左边框
        canvas.drawLine(0, 0, 0, height, mPaint);
        //右边框
        canvas.drawLine(width, 0, width, height, mPaint);

        //上边框左
        canvas.drawLine(0, 0, cornorWidth, 0, mPaint);
        //上边框右
        canvas.drawLine(width - cornorWidth, 0, width, 0, mPaint);
        //下边框左
        canvas.drawLine(0, height, cornorWidth, height, mPaint);
        //下边框右
        canvas.drawLine(width - cornorWidth, height, width, height, mPaint);

        // Called after the overlay so that children are painted above the fill and the border.
        super.dispatchDraw(canvas);
    }

    /**
     * A single instance is reused, so every call returns the same object and a caller holding it
     * sees later updates.
     */
    RectF rectFS = new RectF();

    @Override
    public RectF getCornerRects() {
        // getLeft and the related getters give positions relative to the parent, not the screen.
        rectFS.left = getLeft();
        rectFS.top = getTop();
        rectFS.right = getRight();
        rectFS.bottom = getBottom();
        return rectFS;
    }

    @Override
    public View getShaper() {
        return this;
    }
}
