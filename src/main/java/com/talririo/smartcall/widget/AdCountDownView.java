/*
 * Draws a ring countdown around a text view: a filled background circle plus a stroked arc that a
 * ValueAnimator sweeps toward 360 degrees over the configured number of seconds. Each animation
 * frame stores the angle and requests a redraw, and onDraw paints the circle, the arc, then the
 * text. The countdown starts by itself in onFinishInflate, and the optional listener hears
 * COUNT_START there and COUNT_END when the animation ends or stop() is called.
 */
package com.talririo.smartcall.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talririo.jiafeigou.R;

public class AdCountDownView extends AppCompatTextView {

    public static final int COUNT_START = 1;
    public static final int COUNT_END = 2;
    private ValueAnimator valueAnimator;
    private int circleColor;
    private int circleBg;
    private Paint circlePaint;
    private Paint circleBgPaint;
    private float circleLineWidth;
    private int countDownSeconds;
    /**
     * Sweep angle of the progress arc in degrees; each animation frame overwrites it with the
     * animated value.
     */
    private float sweepDegree = -90.0f;
    private RectF rectF = new RectF();
    private OnCountDownListener onCountDownListener;

    public AdCountDownView(Context context) {
        super(context);
    }

    public AdCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
    }

    public AdCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdCountDownView);
        // Styleable values are read by index; the defaults are a 3 second countdown, a 2 pixel
        // stroke, a blue arc and a gray background.
        countDownSeconds = typedArray.getInteger(3, 3);
        circleLineWidth = typedArray.getDimension(2, 2.0f);
        circleColor = typedArray.getColor(1, Color.BLUE);
        circleBg = typedArray.getColor(0, Color.GRAY);
        typedArray.recycle();

        circleBgPaint = new Paint();
        circleBgPaint.setColor(circleBg);
        // FILL with useCenter false in onDraw fills the whole 360 degree arc as a disc behind the
        // ring.
        circleBgPaint.setStyle(Paint.Style.FILL);
        circleBgPaint.setAntiAlias(true);
        circleBgPaint.setDither(true);
        circleBgPaint.setStrokeWidth(circleLineWidth);

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(circleLineWidth);

        valueAnimator = ValueAnimator.ofInt(360);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onCountDownListener != null) {
                    onCountDownListener.onCountDownState(COUNT_END);
                }
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepDegree = (int) animation.getAnimatedValue();
                // postInvalidate schedules onDraw from any thread, so the arc repaints at every
                // frame.
                postInvalidate();
            }
        });
        // Duration is in milliseconds, so the arc gains 360 / seconds degrees each second: the
        // default 3 gives 3000 ms at 120 degrees per second.
        valueAnimator.setDuration(countDownSeconds * 1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // inset by half the stroke width so the ring is not clipped at the edges
        rectF.set(circleLineWidth / 2, circleLineWidth / 2, getMeasuredWidth() - circleLineWidth / 2, getMeasuredHeight() - circleLineWidth / 2);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is checked right after start, so a listener set later through
        // setOnCountDownListener never receives COUNT_START.
        valueAnimator.start();
        if (onCountDownListener != null) {
            onCountDownListener.onCountDownState(COUNT_START);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted first so the progress arc, and then the text from super.onDraw, land on top of
        // the disc.
        canvas.drawArc(rectF, 0, 360, false, circleBgPaint);
        // progress arc starts at the top and grows clockwise by sweepDegree
        canvas.drawArc(rectF, -90, sweepDegree, false, circlePaint);
        super.onDraw(canvas);
    }

    public void setOnCountDownListener(OnCountDownListener countFinishListener) {
        this.onCountDownListener = countFinishListener;
    }

    public void stop() {
        if (onCountDownListener != null) {
            onCountDownListener.onCountDownState(COUNT_END);
        }
        // The listener is cleared before end(), so the onAnimationEnd callback that end() triggers
        // finds it null and COUNT_END arrives once, from the line above.
        this.onCountDownListener = null;
        if (valueAnimator.isRunning()) {
            valueAnimator.end();
        }
    }

    public void onDestory() {
        // Clearing the listener first means onDestory reports no COUNT_END at all, unlike stop().
        this.onCountDownListener = null;
        if (valueAnimator.isRunning()) {
            valueAnimator.end();
        }
    }

    public interface OnCountDownListener {

        void onCountDownState(int state);

    }
}
