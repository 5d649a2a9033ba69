/*
 * Hosts Shaper children that the user can move and resize, and reports their regions as fractions
 * of the layout. Each touch first picks the Shaper under the finger. A press within a 20dp band of
 * the left or right edge of that Shaper's inner view starts a resize, which moves that edge on
 * every later move. Any other press goes to a ViewDragHelper, which drags the Shaper and, on
 * release, pins it with top-left margins. Resizes stay inside the layout and within a minimum
 * width and an optional maximum width, update both the live bounds and the layout params, and
 * notify a SizeUpdateListener after the next frame.
 */
package com.talririo.smartcall.widget.crop;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.msg.dp.RectF;

import java.util.ArrayList;
import java.util.List;

public class CropHistoryLayout extends FrameLayout {
    private static final String TAG = "CropLayout";
    /**
     * Edge codes returned by inCorner; layoutChild handles them as indices 4 and 6, moving the
     * left or the right edge.
     */
    public final static int LEFT_EDGE = 4;
    public final static int RIGHT_EDGE = 6;
    /**
     * The Shaper being dragged or resized. It is replaced whenever a touch lands inside another
     * Shaper, and otherwise kept from the previous touch.
     */
    private Shaper shapper;
    private ViewDragHelper dragHelper;
    /**
     * Hit tolerance in pixels around the inner view's edges. It is 20dp, so 40px at density 2.
     */
    private float mCornerRadius;
    /**
     * Last bounds computed by layoutChild. resetShapper also reuses cropTop and cropBottom, which
     * are 0 until the first resize.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropRight = 0;
    private int cropBottom = 0;
    /**
     * Edge code found on the last ACTION_DOWN, or -1. It is not cleared on UP, only on the next
     * DOWN.
     */
    private int currentCorner = -1;
    /**
     * Stays -1 until the first move of a resize, so that first move only arms the resize and does
     * not move an edge.
     */
    private float preTouchX = -1;
    private boolean canBeExpand = false;
    /**
     * Optional maximum width in dp, where -1 means none. dp2px converts it to pixels before every
     * comparison.
     */
    private int shapperMaxWidth = -1;
    private int shapperWidth = 0;
    private SizeUpdateListener sizeUpdateListener;
    /**
     * Height cap in pixels, read from XML. A value of 0 means no cap.
     */
    private int maxHeight = 0;

    public CropHistoryLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CropHistoryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CropHistoryLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A nonzero maxHeight caps the height and forces it to EXACTLY. With maxHeight 300 and an
        // offered size of 500 the layout is 300; with an offered size of 200 it is 200; with none
        // offered it is 300.
        if (maxHeight != 0) {
            int height = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                    ? maxHeight : View.MeasureSpec.getSize(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight <= height ? maxHeight : height,
                    View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the second inflated child as the initial Shaper. The cast throws if that child is
        // some other view type.
        shapper = (Shaper) getChildAt(1);
    }

    private int dp2px(float dp) {
        // Uses the system display density and rounds half up. For example, 20dp at density 2.625
        // gives 52.5 + 0.5, which truncates to 53.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void init(Context c, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CropHistoryLayout);
            // Reads the first attribute of the CropHistoryLayout styleable as a pixel size,
            // defaulting to 0, which means no cap.
            maxHeight = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        ViewConfiguration.get(getContext());
        mCornerRadius = dp2px(20);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only Shaper children can be captured. Capturing one also makes it the current
                // target.
                if (child instanceof Shaper) {
                    shapper = (Shaper) child;
                    return true;
                }
                return false;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                FrameLayout.LayoutParams layoutParams = (LayoutParams) releasedChild.getLayoutParams();
                // Turns the dropped position into NO_GRAVITY top-left margins, so the next layout
                // pass keeps the child where it was released instead of re-applying gravity.
                layoutParams.gravity = Gravity.NO_GRAVITY;
                layoutParams.setMargins(releasedChild.getLeft(), releasedChild.getTop(), 0, 0);
                releasedChild.setLayoutParams(layoutParams);
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                int dragBorderLeft = getPaddingLeft();
                // The bounds come from the current Shaper's inner view, not from the dragged child
                // itself. For example, with width 1000 and an inner width of 200, a requested left
                // of 900 is clamped to 800.
                int dragBorderRight = getWidth() - getChildView().getWidth();
                return Math.min(Math.max(left, dragBorderLeft), dragBorderRight);
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                int dragBorderTop = getPaddingTop();
                // The inner view's bottom padding is also subtracted, so the lowest allowed top
                // sits that much higher.
                int dragBorderBottom = getHeight() - getChildView().getHeight() - getChildView().getPaddingBottom();
                return Math.min(Math.max(top, dragBorderTop), dragBorderBottom);
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // When deciding whether to intercept, ViewDragHelper tests its touch slop only on
                // axes with a positive range. So horizontal motion can start a drag, while the
                // vertical range stays at its default of 0.
                return 1000;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        ensureShapper(touchX, touchY);
        if (shapper == null) {
            /*什么都没有*/
        } else if (handleExpand(touchX, touchY, event)) {
            return true;
        }
        dragHelper.processTouchEvent(event);
        // Always claims the event, so the layout keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        ensureShapper(x, y);
        // Intercepts a touch near a resizable edge even when a child would handle it, so resizing
        // wins over the child's own touch handling.
        return inCorner(x, y) != -1 || dragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * Synchronizes on the layout itself, the same lock that layoutChild's block uses.
     */
    private synchronized int inCorner(float x, float y) {
        ensureShapper(x, y);
        if (shapper == null) {
            return -1;
        }
        RectF rect = shapper.getCornerRects();
        // Overwrites the Shaper's corner rect with the inner view's current bounds, then measures
        // the touch distance to each edge.
        rect.left = shapper.getShaper().getLeft();
        rect.top = shapper.getShaper().getTop();
        rect.right = shapper.getShaper().getRight();
        rect.bottom = shapper.getShaper().getBottom();
        float dx0 = Math.abs(x - rect.left);
        float dx1 = Math.abs(x - rect.right);
        float dy0 = Math.abs(y - rect.top);
        float dy1 = Math.abs(y - rect.bottom);

        // Corners are tested before the bare sides. A side test checks only one axis, so the whole
        // vertical strip along the left or right edge matches. If the view is narrower than twice
        // the radius, the left edge wins. For example, with radius 40, width 60 and a touch in the
        // middle, dx0 is 30, which returns LEFT_EDGE.
        if (dx0 < mCornerRadius && dy0 < mCornerRadius) {
            Log.d(TAG, " left edge");
            return LEFT_EDGE;
        } else if (dx1 < mCornerRadius && dy0 < mCornerRadius) {
            Log.d(TAG, RIGHT_EDGE + "  right edge");
            return RIGHT_EDGE;
        } else if (dx1 < mCornerRadius && dy1 < mCornerRadius) {
            Log.d(TAG, RIGHT_EDGE + "  right edge");
            return RIGHT_EDGE;
        } else if (dx0 < mCornerRadius && dy1 < mCornerRadius) {
            Log.d(TAG, LEFT_EDGE + "  left edge");
            return LEFT_EDGE;
        } else if (dx0 < mCornerRadius) {
            Log.d(TAG, LEFT_EDGE + "  left edge");
            return LEFT_EDGE;
        } else if (dy0 < mCornerRadius) {
            Log.d(TAG, "5" + "  top edge");
            return -1;
        } else if (dx1 < mCornerRadius) {
            Log.d(TAG, RIGHT_EDGE + "  right edge");
            return RIGHT_EDGE;
        } else if (dy1 < mCornerRadius) {
            Log.d(TAG, "7"+"  bottom edge");
            return -1;
        }
        return -1;
    }

    private void setCanBeExpand(boolean b) {
        this.canBeExpand = b;
    }

    public void setShapperMaxWidth(int max) {
        this.shapperMaxWidth = max;
    }

    private boolean handleExpand(float x, float y, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            /*find the edge under the touch point*/
            currentCorner = -1;
            // Each new gesture re-tests the edge. A return of -1 leaves the event to the drag
            // helper.
            currentCorner = inCorner(x, y);

            if (currentCorner == -1) {
                return false;
            }
            setCanBeExpand(true);
        }
        if (currentCorner == -1)
            return false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (canBeExpand) {
                    float rawX = event.getX();
                    float rawY = event.getY();
                    // The first move only records the touch. Each later move calls layoutChild
                    // with the absolute touch position, not with a delta.
                    if (preTouchX != -1) {
                        Log.d(TAG, "rawX:" + rawX + ",rawY:" + rawY);
                        layoutChild(currentCorner, rawX, rawY);
                    }
                    preTouchX = rawX;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Ending the gesture clears the flag and the sentinel. It returns false so the drag
            // helper also sees the release.
            case MotionEvent.ACTION_UP:
                setCanBeExpand(false);
                preTouchX = -1;
                break;
        }
        return false;
    }

    private void layoutChild(int index, float x, float y) {
        View targetChild = getChildView();
        if (targetChild == null)
            return;
        int minWidth = targetChild.getMinimumWidth();
        int minHeight = targetChild.getMinimumHeight();
        int l = targetChild.getLeft();
        int t = targetChild.getTop();
        int vr = targetChild.getRight();
        int vb = targetChild.getBottom();
        // Shares the monitor with inCorner, so a resize and an edge lookup never interleave.
        synchronized (CropHistoryLayout.this) {
            if (index == 0) {//left/top corner
                cropLeft = (int) Math.min(Math.max(0, x), vr - minWidth);
                cropTop = (int) Math.min(Math.max(0, y), vb - minHeight);
                cropRight = vr;
                cropBottom = vb;
            } else if (index == 1) {//right/top corner
                cropLeft = l;
                cropTop = (int) Math.min(Math.max(0, y), vb - minHeight);
                cropRight = (int) Math.max(Math.min(getRight(), x), l + minWidth);
                cropBottom = vb;
            } else if (index == 2) {//right/bottom corner
                cropLeft = l;
                cropTop = t;
                cropRight = (int) Math.max(Math.min(getRight(), x), l + minWidth);
                cropBottom = (int) Math.max(Math.min(getBottom(), y), t + minHeight);
            } else if (index == 3) {//left/bottom conner
                cropLeft = (int) Math.min(Math.max(0, x), vr - minWidth);
                cropTop = t;
                cropRight = vr;
                cropBottom = (int) Math.max(Math.min(getBottom(), y), t + minHeight);
            } else if (index == 4) {
                if (shapperMaxWidth != -1) {
                    // At or above the maximum width, a move at or past the current left edge would
                    // widen the view further, so it is ignored. Moves that shrink the view are
                    // still applied.
                    if ((vr - l) >= dp2px(shapperMaxWidth) && l >= x) {
                        Log.v(TAG, "超出view 的最大宽度了.....");
                        return;
                    }
                }
                // Clamps the new left edge to between 0 and the right edge minus the minimum
                // width. For example, with vr 400, minWidth 50 and x 380, the left edge becomes
                // 350, leaving a width of 50.
                cropLeft = (int) Math.min(Math.max(0, x), vr - minWidth);
                cropTop = t;
                cropRight = vr;
                cropBottom = vb;
            } else if (index == 5) {
                cropLeft = l;
                cropTop = (int) Math.min(Math.max(0, y), vb - minHeight);
                cropRight = vr;
                cropBottom = vb;
            } else if (index == 6) {
                if (shapperMaxWidth != -1) {
                    if ((vr - l) >= dp2px(shapperMaxWidth) && vr <= x) {
                        Log.v(TAG, "超出view 的最大宽度了.....");
                        return;
                    }
                }
                cropLeft = l;
                cropTop = t;
                // The right edge is bounded by this layout's own right coordinate and kept at
                // least minWidth past the left edge.
                cropRight = (int) Math.max(Math.min(x, getRight()), l + minWidth);
                cropBottom = vb;
            } else if (index == 7) {
                cropLeft = l;
                cropTop = t;
                cropRight = vr;
                cropBottom = (int) Math.max(Math.min(y, getBottom()), t + minHeight);
            }
            // Applies only non-empty bounds, then clips them to the layout's width and height.
            if (cropLeft < cropRight && cropBottom > cropTop) {
                // layout child view
                cropLeft = Math.max(0, cropLeft);
                cropTop = Math.max(0, cropTop);
                cropRight = Math.min(getWidth(), cropRight);
                cropBottom = Math.min(getHeight(), cropBottom);

                int width = cropRight - cropLeft;
                int height = cropBottom - cropTop;
                // The maximum-width cap applies to params.width and shapperWidth. For example,
                // 78dp at density 2 is 156px. The immediate layout() call below uses the
                // unclipped-by-cap edges.
                if (shapperMaxWidth != -1 && width > dp2px(shapperMaxWidth)) {
                    width = dp2px(shapperMaxWidth);
                }

                Log.v(TAG, "index:" + index + String.format(",l:%s,t:%s,vR:%s,vB:%s", cropLeft, cropTop, getRight() - getChildView().getRight(), getBottom() - getChildView().getBottom()));
                FrameLayout.LayoutParams params = (LayoutParams) getChildView().getLayoutParams();
                shapperWidth = width;
                params.width = width;
                params.height = height;
                // Calling layout() moves the view at once. The margins with NO_GRAVITY make the
                // pass triggered by requestLayout keep the same position.
                params.gravity = Gravity.NO_GRAVITY;
                params.setMargins(cropLeft, cropTop, 0, 0);
                getChildView().layout(cropLeft, cropTop, cropRight, cropBottom);
                Log.v(TAG, "getChildView:" + shapper.getId());
                getChildView().requestLayout();

                if (sizeUpdateListener != null) {
                    Log.d(TAG, "layoutChild: ");
                    // The listener is posted so it reads the edges after the pending layout has
                    // run.
                    getChildView().post(new Runnable() {
                        @Override
                        public void run() {
                            sizeUpdateListener.update(getChildView().getLeft(), getChildView().getRight());
                        }
                    });
                }
            }
        }
    }

    private View getChildView() {
        return shapper.getShaper();
    }

    public void resetShapper() {
        FrameLayout.LayoutParams params = (LayoutParams) getChildView().getLayoutParams();
        // The default width is 46dp without a maximum and 78dp with one. The view is centered
        // horizontally and keeps the last cropTop and cropBottom. For example, a width of 1080 and
        // a width of 156px give left 462 and right 618.
        params.width = dp2px(shapperMaxWidth == -1 ? 46 : 78);
        params.gravity = Gravity.NO_GRAVITY;
        int centerX = getWidth() / 2;
        params.setMargins(centerX - params.width / 2, 0, 0, 0);
        getChildView().layout(centerX - params.width / 2, cropTop, centerX + params.width / 2, cropBottom);
        Log.v(TAG, "getChildView:" + shapper.getId());
        getChildView().requestLayout();

        if (sizeUpdateListener != null) {
            Log.d(TAG, "layoutChild: ");
            getChildView().post(new Runnable() {
                @Override
                public void run() {
                    sizeUpdateListener.update(getChildView().getLeft(), getChildView().getRight());
                }
            });
        }
    }

    private boolean isBeyoudBound() {
        // True once the inner view has reached the default width that resetShapper uses. It is
        // false when no Shaper has been picked.
        return shapper != null && shapper.getShaper().getWidth() >= dp2px(shapperMaxWidth == -1 ? 46 : 78);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positioning comes entirely from FrameLayout. The loop only logs each child's tag and
        // gravity.
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            Log.d(TAG, "onLayout:" + child.getTag() + "," + params.gravity);
        }
    }

    private void ensureShapper(float x, float y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int l = child.getLeft();
            int t = child.getTop();
            int r = child.getRight();
            int b = child.getBottom();
            // Uses strict bounds, so a touch exactly on a child's border does not select it. The
            // first Shaper containing the point wins. If none contains it, the previous target is
            // kept.
            if (l < x && r > x && t < y && b > y) {
                if (child instanceof Shaper) {
                    shapper = (Shaper) child;
                    break;
                }
            }
        }
        if (shapper != null) {
            Log.d(TAG, "ensureShapper:" + ((View) shapper).getTag());
        }
    }

    public void setSizeUpdateListener(SizeUpdateListener sizeUpdateListener) {
        this.sizeUpdateListener = sizeUpdateListener;
    }

    public interface SizeUpdateListener {
        void update(float left, float right);
    }

    public List<float[]> getMotionArea() {
        List<float[]> areas = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Shaper) {
                float[] area = new float[4];
                // An invisible Shaper still adds an entry, but all of its values stay 0. For
                // example, a layout measured at 1000x500 with a child at 250,100,750,600 gives
                // 0.25, 0.2, 0.75 and 1.0, because 1.2 is capped at 1.
                if (child.getVisibility() == View.VISIBLE) {
                    float viewWidth = getMeasuredWidth();
                    float viewHeight = getMeasuredHeight();
                    area[0] = Math.min(child.getLeft() / viewWidth, 1.0f);
                    area[1] = Math.min(child.getTop() / viewHeight, 1.0f);
                    area[2] = Math.min(child.getRight() / viewWidth, 1.0f);
                    area[3] = Math.min(child.getBottom() / viewHeight, 1.0f);
                }
                areas.add(area);
            }
        }
        if (areas.size() == 0) {
            // With no Shaper children, the whole area is reported.
            areas.add(new float[]{0, 0, 1, 1});
        }
        return areas;
    }

    public boolean hasShaper() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof Shaper) {
                return true;
            }
        }
        return false;
    }

    public Shaper getShapper() {
        // May be null until a Shaper is inflated at index 1 or touched.
        return shapper;
    }
}
