/*
 * A circular joystick control: a FrameLayout that centres one knob child, lets ViewDragHelper drag
 * it, and reports which of eight compass sectors the knob is pushed toward. Touch events go first
 * to the drag helper and then to RockerEdgeHelper, which stores the touch angle and a pointer
 * clamped inside the control circle. The drag callback's clamp methods return that stored pointer,
 * so the knob follows it rather than the raw drag delta. Each computeScroll, run as part of
 * drawing, turns the knob's distance and the stored angle into a sector, fires onRockerEdgeChanged
 * on a change and restarts a one-second timer that repeats onRockerEdgeLocked while a sector
 * holds. On release or cancel the knob slides back to centre and the sector drops to none.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.customview.widget.ViewDragHelper;

import com.talririo.jiafeigou.R;

/**
 * The geometry assumes a square control: the horizontal centre, width / 2, is also used as the
 * vertical centre throughout.
 */
public class RockerControllerView extends FrameLayout {

    /**
     * When false, no touch is intercepted or consumed, except to cancel a drag already in
     * progress; toggling it only schedules a redraw.
     */
    private boolean mRockerBarEnabled = false;

    /**
     * Holds the shared touch state (clamped pointer, angle, sector, dragging flag) that both the
     * drag callback and computeScroll read.
     */
    private RockerEdgeHelper mRockerEdgeHelper;

    /**
     * Created in the field initializer, so it exists before the constructor body runs; a
     * sensitivity of 1.0 keeps the default touch slop.
     */
    private ViewDragHelper mDragHelper = ViewDragHelper.create(this, 1.0f, new RockerDragHelperCallback());

    private RockerView mRockerView;

    /**
     * Reads the styleable attributes by index, with fallback values; the dimension fallbacks are
     * raw pixels, not scaled for density. The knob is added as a centred child of rockerSize plus
     * one shadow on each side, e.g. 46 + 2 × 10 = 66 px square by default.
     */
    public RockerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRockerEdgeHelper = new RockerEdgeHelper(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RockerControllerView);
        int bgColor = typedArray.getResourceId(0, R.drawable.rocker_default);
        int edgeBackgroundColor = typedArray.getResourceId(7, R.drawable.horizontal_default);
        int edgePressBackgroundColor = typedArray.getResourceId(6, R.drawable.horizontal_press);
        int edgeRadius = typedArray.getDimensionPixelSize(5, 20);
        int rockerEdgeMargin = typedArray.getDimensionPixelOffset(4, 30);
        int disabledBackgroundColor = typedArray.getResourceId(3, R.drawable.rocker_disabled);
        int rockerSize = typedArray.getDimensionPixelSize(2, 46);
        int rockerShadowSize = typedArray.getDimensionPixelSize(1, 10);

        // Recycled only after all eight values are read; the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
        mRockerView = new RockerView(context, null);
        mRockerView.setBackgroundResource(bgColor);
        // The bar size, not the full knob width, sets how far the knob centre may travel (see
        // processTouchEvent).
        mRockerView.mRockerBarSize = rockerSize;
        mRockerView.mRockerBarShadowSize = rockerShadowSize;
        mRockerEdgeHelper.mRockerEdgeArrowRadius = edgeRadius;
        mRockerEdgeHelper.mRockerEdgeArrowMargin = rockerEdgeMargin;
        mRockerEdgeHelper.setRockerEdgeBackgroundDragged(edgePressBackgroundColor);
        mRockerEdgeHelper.setRockerEdgeBackgroundNormal(edgeBackgroundColor);
        mRockerEdgeHelper.setRockerDisabledCover(disabledBackgroundColor);
        LayoutParams layoutParams = new LayoutParams(rockerSize + 2 * rockerShadowSize, rockerSize + 2 * rockerShadowSize);
        layoutParams.gravity = Gravity.CENTER;
        addView(mRockerView, layoutParams);
        // ViewGroups skip onDraw by default; without this call the edge background and arrows
        // would never be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setRockerBarEnabled(boolean enabled) {
        mRockerBarEnabled = enabled;
        postInvalidate();
    }

    /**
     * Receives sector changes, release and repeated lock events; it may be null, and every call
     * site checks for that.
     */
    private OnEdgeChangeCallback callback;

    public void setRockerEdgeCallback(OnEdgeChangeCallback callback) {
        this.callback = callback;
        postInvalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception goes through ViewDragHelper only while enabled, letting it take over a
        // gesture once the drag slop is passed.
        return mRockerBarEnabled && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Order matters: the drag helper runs first, so its clamp callbacks read the pointer
        // stored by the edge helper's previous call, and the edge helper then updates it for the
        // next event.
        if (mRockerBarEnabled) {
            mDragHelper.processTouchEvent(event);
            mRockerEdgeHelper.processTouchEvent(event);
        } else if (mRockerEdgeHelper.mIsDragging) {
            // Disabled mid-drag: end the gesture as a cancel so the knob recentres.
            MotionEvent cancel = MotionEvent.obtain(event);
            // A copy is altered so the caller's event stays intact; both helpers see the cancel,
            // which clears mIsDragging and slides the knob home.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mDragHelper.processTouchEvent(cancel);
            mRockerEdgeHelper.processTouchEvent(cancel);
            // The obtained copy comes from the MotionEvent pool and must be recycled once both
            // helpers are done with it.
            cancel.recycle();
            // Consumed so the rest of this stream keeps arriving; once mIsDragging is false, later
            // events fall through to return false.
            return true;
        }
        // Returning false while disabled declines ACTION_DOWN, so the view receives no further
        // events of that gesture.
        return mRockerBarEnabled;
    }

    @Override
    public void computeScroll() {
        // Runs on every draw, so each invalidate from the touch path re-evaluates the sector.
        boolean edgeChanged = mRockerEdgeHelper.calcRockerEdgePosition();
        if (edgeChanged && callback != null) {
            // Fires only on a change, including the change back to EDGE_SLIDE_NONE on release,
            // which reports slide 0.
            callback.onRockerEdgeChanged(mRockerEdgeHelper.mLastRockerAngle, mRockerEdgeHelper.mLastEdgeSlide);
        }

        // Each change restarts the lock timer, so onRockerEdgeLocked first fires a full second
        // after the latest change.
        mRockerEdgeHelper.enableEdgeLocker(edgeChanged);
        // Invalidating re-runs computeScroll on the next frame, keeping the return-to-centre
        // animation going until continueSettling reports that it is done.
        if (edgeChanged || mDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only the ring and arrows; the knob is a child view and is drawn after this by
        // dispatchDraw.
        mRockerEdgeHelper.drawRockerBackground(canvas);
    }


    /**
     * 控制杆拖动的状态侦听器
     *
     * @see OnEdgeChangeCallback#onRockerEdgeChanged(float, int)
     */
    public interface OnEdgeChangeCallback {

        /**
         * 当拖动控制杆到边缘
         *
         * @param angle 方向角度值，取值范围[0°, 360°)，0°为正右方向，顺时针增大，90°为正下方向，270°为正上方向
         * @param slide 控制杆方向，类似于罗盘{@link RockerEdgeHelper#EDGE_SLIDE_NONE}、{@link RockerEdgeHelper#EDGE_SLIDE_BOTTOM}、
         *              {@link RockerEdgeHelper#EDGE_SLIDE_TOP}、{@link RockerEdgeHelper#EDGE_SLIDE_LEFT}、{@link RockerEdgeHelper#EDGE_SLIDE_RIGHT}、
         *              {@link RockerEdgeHelper#EDGE_SLIDE_LEFT_TOP}、{@link RockerEdgeHelper#EDGE_SLIDE_LEFT_BOTTOM}、
         *              {@link RockerEdgeHelper#EDGE_SLIDE_RIGHT_BOTTOM}、{@link RockerEdgeHelper#EDGE_SLIDE_RIGHT_TOP}
         */
        void onRockerEdgeChanged(float angle, int slide);

        /**
         * Called when the drag helper releases the knob, before the knob has slid back to centre.
         */
        void onRockerEnd();

        /**
         * Called by the lock timer one second after the latest sector change, and again every
         * second while the sector is not none.
         */
        void onRockerEdgeLocked(float angle, int slide);
    }

    private class RockerDragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the knob can be captured; a touch elsewhere is captured explicitly in
            // RockerEdgeHelper.processTouchEvent.
            return child == mRockerView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (capturedChild == mRockerView) {
                mRockerView.setPressed(true);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == mRockerView) {
                mRockerView.setPressed(false);
                if (callback != null) {
                    callback.onRockerEnd();
                }
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child != mRockerView) {
                return 0;
            }
            // The proposed left and dx are ignored: the knob's left edge comes from the clamped
            // pointer, which keeps it inside the circle.
            return mRockerEdgeHelper.clampRockerPositionX();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child != mRockerView) {
                return 0;
            }
            return mRockerEdgeHelper.clampRockerPositionY();
        }
    }

    /**
     * Owns the touch geometry, sector classification, background drawing and lock timer; as an
     * inner class it reads the outer view's size, callback and enabled flag directly.
     */
    private class RockerEdgeHelper {

        /**
         * Sectors are bit flags, and the diagonals OR two sides, e.g. LEFT_TOP is 0x1 | 0x4 = 0x5.
         */
        static final int EDGE_SLIDE_NONE = 0x0000;
        static final int EDGE_SLIDE_LEFT = 0x0001;
        static final int EDGE_SLIDE_RIGHT = 0x0002;
        static final int EDGE_SLIDE_TOP = 0x0004;
        static final int EDGE_SLIDE_BOTTOM = 0x0008;
        static final int EDGE_SLIDE_LEFT_TOP = EDGE_SLIDE_LEFT | EDGE_SLIDE_TOP;
        static final int EDGE_SLIDE_RIGHT_TOP = EDGE_SLIDE_RIGHT | EDGE_SLIDE_TOP;
        static final int EDGE_SLIDE_LEFT_BOTTOM = EDGE_SLIDE_LEFT | EDGE_SLIDE_BOTTOM;
        static final int EDGE_SLIDE_RIGHT_BOTTOM = EDGE_SLIDE_RIGHT | EDGE_SLIDE_BOTTOM;
        /**
         * Sector borders in degrees, 45° apart and offset by 22.5°, in the frame where 0° points
         * right and angles grow clockwise (90° down, 270° up).
         */
        static final float BORDER_RIGHT_TOP_H = 292.5f;
        static final float BORDER_RIGHT_TOP_L = 337.5f;
        static final float BORDER_RIGHT_BOTTOM_H = 22.5f;
        static final float BORDER_RIGHT_BOTTOM_L = 67.5f;
        static final float BORDER_LEFT_TOP_H = 247.5f;
        static final float BORDER_LEFT_TOP_L = 202.5f;
        static final float BORDER_LEFT_BOTTOM_H = 157.5f;
        static final float BORDER_LEFT_BOTTOM_L = 112.5f;
        static final String TAG = "RockerEdgeHelper";

        int mRockerEdgeBackgroundDragged;
        int mRockerEdgeBackgroundNormal;
        int mRockerDisabledCover;
        private Drawable mRockerEdgeDraggedDrawable;
        private Drawable mRockerEdgeNormalDrawable;
        Drawable mRockerDisabledCoverDrawable;

        private Paint mRockerEdgeArrowPaint;
        private Path mRockerEdgeArrowsPath = new Path();
        private RectF mRockerEdgeEffectRect = new RectF();

        int mRockerEdgeArrowMargin;
        int mRockerEdgeArrowRadius;

        /**
         * The last computed sector and rounded angle; read by the callbacks, the background
         * rotation and the lock timer.
         */
        int mLastEdgeSlide = 0;
        float mLastRockerAngle = 0;
        final static int EDGE_LOCKER_DELAY_TIME = 1000;

        /**
         * The target for the knob centre in this view's coordinates, already clamped to the
         * circle.
         */
        Point mRockerEdgePointer = new Point();

        OverScroller mScroller;

        /**
         * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is false the sector is
         * always none.
         */
        boolean mIsDragging = false;
        boolean mHasCaptured = false;
        boolean mIsEdgeLocked = false;

        // Repeats onRockerEdgeLocked every EDGE_LOCKER_DELAY_TIME while the rocker stays at an edge
        Runnable mEdgeLockerRunnable = new Runnable() {
            @Override
            public void run() {
                // Locked only if a sector is still held at the moment the timer fires.
                mIsEdgeLocked = mLastEdgeSlide != EDGE_SLIDE_NONE;
                // Removing itself first avoids a second pending copy before it re-posts.
                RockerControllerView.this.removeCallbacks(this);
                if (mIsEdgeLocked) {
                    if (callback != null) {
                        callback.onRockerEdgeLocked(mLastRockerAngle, mLastEdgeSlide);
                    }
                    // Re-posts itself so the lock callback repeats every second; when the sector
                    // is none it stops without notifying.
                    RockerControllerView.this.postDelayed(this, EDGE_LOCKER_DELAY_TIME);
                }
            }
        };

        RockerEdgeHelper(Context context) {
            mRockerEdgeArrowPaint = new Paint();
            mRockerEdgeArrowPaint.setColor(0xFFFFFFFF);
            mRockerEdgeArrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mRockerEdgeArrowPaint.setAntiAlias(true);
            mScroller = new OverScroller(context);
        }

        void setRockerEdgeBackgroundDragged(int drawableId) {
            mRockerEdgeBackgroundDragged = drawableId;
            mRockerEdgeDraggedDrawable = getResources().getDrawable(mRockerEdgeBackgroundDragged);
        }

        void setRockerEdgeBackgroundNormal(int drawableId) {
            mRockerEdgeBackgroundNormal = drawableId;
            mRockerEdgeNormalDrawable = getResources().getDrawable(mRockerEdgeBackgroundNormal);
        }

        void setRockerDisabledCover(int drawableId) {
            mRockerDisabledCover = drawableId;
            mRockerDisabledCoverDrawable = getResources().getDrawable(mRockerDisabledCover);
        }

        void processTouchEvent(MotionEvent event) {
            int action = event.getAction();
            int centerPositionX = getMeasuredWidth() / 2;
            // Travel limit for the knob centre: e.g. a width of 200 and a bar size of 46 give 100
            // - 23 = 77 px.
            int limitRadiusX = centerPositionX - (mRockerView.mRockerBarSize / 2);
            // Left (and, by the square assumption, top) of the knob when it is centred: e.g. 100 -
            // 66 / 2 = 67.
            int offsetX = centerPositionX - mRockerView.getMeasuredWidth() / 2;
            int X = (int) event.getX();
            int Y = (int) event.getY();
            double radius = Math.sqrt(Math.pow(X - centerPositionX, 2) + Math.pow(Y - centerPositionX, 2));
            // acos gives 0..π, and negating it above the centre yields the clockwise angle. E.g. a
            // touch at (c+10, c-10) gives acos(0.707) = π/4, negated to -π/4, which radian2Angle
            // turns into 315°. A touch exactly at the centre divides 0 by 0, gives NaN and rounds
            // to 0°.
            double radian = Math.acos((X - centerPositionX) / radius) * ((Y < centerPositionX) ? -1 : 1);
            mLastRockerAngle = radian2Angle(radian);
            // Keep the rocker inside the control circle
            if (radius + mRockerView.mRockerBarSize / 2 <= centerPositionX) {
                mRockerEdgePointer.set(X, Y);
            } else {
                // Outside the circle, the pointer is projected onto the limit circle along the
                // same angle, e.g. a touch at (250, 100) with c = 100 and a limit of 77 becomes
                // (177, 100).
                mRockerEdgePointer.set((int) (centerPositionX + limitRadiusX * Math.cos(radian))
                        , (int) (centerPositionX + limitRadiusX * Math.sin(radian)));
            }
            if (action == MotionEvent.ACTION_DOWN) {
                mHasCaptured = false;
                mIsDragging = true;

            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                mIsDragging = false;
                // Starts an animated return to the centred position; computeScroll drives it
                // through continueSettling.
                mDragHelper.smoothSlideViewTo(mRockerView, offsetX, offsetX);
            } else if (!mRockerBarEnabled) {
                mIsDragging = false;
                mDragHelper.smoothSlideViewTo(mRockerView, offsetX, offsetX);
            }
            // A down outside the knob still grabs it: the knob is captured and moved at once so
            // that its centre sits on the clamped pointer.
            if (!mDragHelper.isViewUnder(mRockerView, X, Y) && action == MotionEvent.ACTION_DOWN) {
                mDragHelper.captureChildView(mRockerView, event.getPointerId(0));
                // Offsets by the difference between the target left and the current left, e.g. a
                // target of 144 from 67 moves the knob 77 px.
                mRockerView.offsetLeftAndRight(clampRockerPositionX() - mRockerView.getLeft());
                mRockerView.offsetTopAndBottom(clampRockerPositionY() - mRockerView.getTop());
            }
            // Schedules a draw, which runs computeScroll and updates the sector.
            postInvalidate();
        }

        private float radian2Angle(double radian) {
            // Rounds to whole degrees and shifts negatives into [0, 360), e.g. -45 becomes 315.
            float angle = (float) Math.round((radian / Math.PI * 180));
            if (angle < 0.0) {
                angle += 360.0;
            }
            return angle;
        }


        void drawRockerBackground(Canvas canvas) {
            int width = getMeasuredWidth();
            int centerPositionX = width / 2;
            // A held sector draws the pressed drawable rotated to the current angle plus a fixed
            // 50° offset; the extra 360 does not change the rotation.
            if (mLastEdgeSlide != EDGE_SLIDE_NONE) {
                mRockerEdgeEffectRect.set(0, 0, width, width);
                mRockerEdgeDraggedDrawable.setBounds(0, 0, width, width);
                // save and restoreToCount keep the rotation from affecting the arrows drawn below.
                int count = canvas.save();
                canvas.rotate(mLastRockerAngle + 360 + 50, centerPositionX, centerPositionX);
                mRockerEdgeDraggedDrawable.draw(canvas);
                canvas.restoreToCount(count);
            } else {
                mRockerEdgeNormalDrawable.setBounds(0, 0, width, width);
                mRockerEdgeNormalDrawable.draw(canvas);
            }

            // Builds four filled triangles, one per side. Each tip sits mRockerEdgeArrowMargin in
            // from the edge, and each base lies mRockerEdgeArrowRadius further in and is 2 ×
            // radius wide. E.g. width 200, margin 30 and radius 20 give a left tip at (30, 100)
            // and a base from (50, 80) to (50, 120).
            mRockerEdgeArrowsPath.reset();
            mRockerEdgeArrowsPath.moveTo(mRockerEdgeArrowMargin, centerPositionX);
            mRockerEdgeArrowsPath.lineTo(mRockerEdgeArrowMargin + mRockerEdgeArrowRadius,
                    centerPositionX - mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.lineTo(mRockerEdgeArrowMargin + mRockerEdgeArrowRadius,
                    centerPositionX + mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.close();
            mRockerEdgeArrowsPath.moveTo(centerPositionX, mRockerEdgeArrowMargin);
            mRockerEdgeArrowsPath.lineTo(centerPositionX + mRockerEdgeArrowRadius,
                    mRockerEdgeArrowMargin + mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.lineTo(centerPositionX - mRockerEdgeArrowRadius,
                    mRockerEdgeArrowMargin + mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.close();
            mRockerEdgeArrowsPath.moveTo(width - mRockerEdgeArrowMargin, centerPositionX);
            mRockerEdgeArrowsPath.lineTo(width - mRockerEdgeArrowMargin - mRockerEdgeArrowRadius,
                    centerPositionX + mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.lineTo(width - mRockerEdgeArrowMargin - mRockerEdgeArrowRadius,
                    centerPositionX - mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.close();
            mRockerEdgeArrowsPath.moveTo(centerPositionX, width - mRockerEdgeArrowMargin);
            mRockerEdgeArrowsPath.lineTo(centerPositionX - mRockerEdgeArrowRadius,
                    width - mRockerEdgeArrowMargin - mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.lineTo(centerPositionX + mRockerEdgeArrowRadius,
                    width - mRockerEdgeArrowMargin - mRockerEdgeArrowRadius);
            mRockerEdgeArrowsPath.close();
            canvas.drawPath(mRockerEdgeArrowsPath, mRockerEdgeArrowPaint);
        }

        int clampRockerPositionX() {
            // Converts the pointer centre to the knob's left edge, e.g. 177 - 66 / 2 = 144.
            return mRockerEdgePointer.x - mRockerView.getMeasuredWidth() / 2;
        }

        int clampRockerPositionY() {
            return mRockerEdgePointer.y - mRockerView.getMeasuredHeight() / 2;
        }

        // Maps the rocker angle to one of eight 45° sectors once it is dragged past half the radius
        boolean calcRockerEdgePosition() {
            // Uses the knob's current layout position for the distance but the angle of the latest
            // touch.
            int width = getMeasuredWidth();
            int centerPositionX = width / 2;
            int radius = mRockerView.getMeasuredWidth() / 2;
            int rockerCenterPositionX = mRockerView.getLeft() + radius;
            int rockerCenterPositionY = mRockerView.getTop() + radius;
            int slide = EDGE_SLIDE_NONE;
            double distance = Math.sqrt(Math.pow(rockerCenterPositionX - centerPositionX, 2)
                    + Math.pow(rockerCenterPositionY - centerPositionX, 2));
            int oldSlide = mLastEdgeSlide;
            // Within half the control radius, e.g. 50 px when the width is 200, no sector is
            // reported.
            if (!mIsDragging || (distance < centerPositionX / 2)) {
                slide = EDGE_SLIDE_NONE;
            } else if (mLastRockerAngle >= BORDER_LEFT_BOTTOM_H && mLastRockerAngle < BORDER_LEFT_TOP_L) {
                slide = EDGE_SLIDE_LEFT;
            } else if (mLastRockerAngle >= BORDER_LEFT_TOP_H && mLastRockerAngle < BORDER_RIGHT_TOP_H) {
                slide = EDGE_SLIDE_TOP;
            } else if (mLastRockerAngle >= BORDER_RIGHT_TOP_L || mLastRockerAngle < BORDER_RIGHT_BOTTOM_H) {
                slide = EDGE_SLIDE_RIGHT;
            } else if (mLastRockerAngle >= BORDER_RIGHT_BOTTOM_L && mLastRockerAngle < BORDER_LEFT_BOTTOM_L) {
                slide = EDGE_SLIDE_BOTTOM;
            } else if (mLastRockerAngle >= BORDER_LEFT_TOP_L && mLastRockerAngle < BORDER_LEFT_TOP_H) {
                slide = EDGE_SLIDE_LEFT_TOP;
            } else if (mLastRockerAngle >= BORDER_RIGHT_TOP_H && mLastRockerAngle < BORDER_RIGHT_TOP_L) {
                slide = EDGE_SLIDE_RIGHT_TOP;
            } else if (mLastRockerAngle >= BORDER_RIGHT_BOTTOM_H && mLastRockerAngle < BORDER_RIGHT_BOTTOM_L) {
                slide = EDGE_SLIDE_RIGHT_BOTTOM;
            } else if (mLastRockerAngle >= BORDER_LEFT_BOTTOM_L && mLastRockerAngle < BORDER_LEFT_BOTTOM_H) {
                slide = EDGE_SLIDE_LEFT_BOTTOM;
            } else {
                slide = mLastEdgeSlide;
            }
            // Returns true only on a change, so callers fire callbacks once per sector transition
            // rather than once per frame.
            boolean changed = oldSlide != slide;
            mLastEdgeSlide = slide;
            return changed;
        }

        void enableEdgeLocker(boolean edgeChanged) {
            if (edgeChanged) {
                // Removing first ensures only one lock timer is pending at a time.
                RockerControllerView.this.removeCallbacks(mEdgeLockerRunnable);
                RockerControllerView.this.postDelayed(mEdgeLockerRunnable, EDGE_LOCKER_DELAY_TIME);
            }
        }
    }

    /**
     * A plain knob view; its two sizes are set by the outer constructor and read for the layout
     * and the travel limit.
     */
    private static class RockerView extends View {
        int mRockerBarSize;
        int mRockerBarShadowSize;

        public RockerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }


}
