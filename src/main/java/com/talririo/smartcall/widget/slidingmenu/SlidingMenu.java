/*
 * Puts itself between the activity's decor view and that view's first child. The menu sits in
 * menuFrame at the bottom, and the former child lies above it as the sliding content. All motion
 * comes from openFraction: setOpenFraction turns it into the content's translationX and the menu's
 * visibility, and dispatchDraw uses it for the fade and the shadow. menuShowing holds the state
 * being moved toward. Taps, drags and toggle all end in slideTo, which either sets the fraction at
 * once or animates it.
 */
package com.talririo.smartcall.widget.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu: the menu view lies behind the activity's content on the left, and opening slides the
 * content to the right until only the behind offset of it is still visible.
 */
public class SlidingMenu extends FrameLayout {

    /** Menu on the left (the only mode). */
    public static final int LEFT = 0;
    /** A horizontal swipe anywhere on the content opens or closes the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** attachToActivity: wrap the whole window below the decor view (title bar included). */
    public static final int SLIDING_WINDOW = 0;

    private static final int ANIM_DURATION = 250;

    /**
     * Added first in the constructor, so the content added later is drawn on top of it.
     */
    private final FrameLayout menuFrame;
    /**
     * Null until attachToActivity; with no content, touches are ignored, and nothing extra is
     * drawn.
     */
    private View content;
    /**
     * Pixels of content still showing when the menu is fully open; the menu's width is this view's
     * width minus this value.
     */
    private int behindOffset;
    private int shadowWidth;
    /**
     * Strength of the dark overlay on the menu, scaled by how much of the menu is still covered; 0
     * turns it off.
     */
    private float fadeDegree;
    private int touchModeAbove;
    /**
     * The target state, set as soon as a slide begins; openFraction is the position reached so
     * far.
     */
    private boolean menuShowing;
    /** 0 = closed, 1 = fully open. */
    private float openFraction;
    private ValueAnimator animator;

    /**
     * A gradient drawn along the content's left edge that fades to transparent.
     */
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
            new int[]{0x33000000, 0x00000000});
    private final Paint fadePaint = new Paint();
    private final int touchSlop;

    private float downX, downY, lastX;
    private boolean dragging;

    public SlidingMenu(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        menuFrame = new FrameLayout(activity);
        // Hidden until the menu starts to open, so it is not drawn while the content covers it.
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** The menu is on the left (LEFT), the only mode. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        // Converted to whole pixels once; the value is used for the shadow in dispatchDraw.
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        // Changing the offset changes the menu's width, so a new measure pass is needed.
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    /**
     * Puts this view between the activity's window (SLIDING_WINDOW, the only style) and its
     * current child, which becomes the sliding content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The decor view's first child becomes the content; it must exist when this is called.
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        View child = parent.getChildAt(0);
        // The content must hide the menu behind it, so it gets the window background if it has none.
        if (child.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            child.setBackground(a.getDrawable(0));
            a.recycle();
        }
        // The child must be removed before it can be added again as a child of this view.
        parent.removeView(child);
        // Inserted at index 0, where the old child was, so any later children of the decor view
        // stay above.
        parent.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content = child;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        menuFrame.removeAllViews();
        // Replaces any earlier menu; the new one fills menuFrame.
        menuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Opens the menu if it is closed and closes it if it is open. */
    public void toggle(boolean animate) {
        slideTo(!menuShowing, animate);
    }

    private void slideTo(boolean open, boolean animate) {
        // Set before any animation runs, so isMenuShowing reports the new state at once.
        menuShowing = open;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = open ? 1f : 0f;
        // Before layout the menu width is 0, so there is nothing to animate, and the fraction is
        // set directly.
        if (!animate || getMenuWidth() == 0) {
            setOpenFraction(target);
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        // The duration scales with the distance left: closing from 0.6 takes 250 * 0.6 = 150 ms.
        animator.setDuration((long) (ANIM_DURATION * Math.abs(target - openFraction)));
        animator.addUpdateListener(a -> setOpenFraction((Float) a.getAnimatedValue()));
        animator.start();
    }

    private int getMenuWidth() {
        // Never negative, even when behindOffset is wider than this view.
        return Math.max(0, getWidth() - behindOffset);
    }

    private void setOpenFraction(float fraction) {
        // Clamped, so drags past either end stop at closed or fully open.
        openFraction = Math.max(0f, Math.min(1f, fraction));
        if (content != null) {
            // The content moves right by the open share of the menu width; for example, 0.5 of an
            // 880 px menu is 440 px.
            content.setTranslationX(openFraction * getMenuWidth());
        }
        menuFrame.setVisibility(openFraction > 0f ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The menu leaves behindOffset of the content visible when open.
        LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
        // Set before the superclass measures, so menuFrame is measured at the new width. A 1080 px
        // view with a 200 px offset gives an 880 px menu.
        lp.width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width may have changed, after a rotation for example, so the translation is worked
        // out again from the current fraction.
        setOpenFraction(openFraction);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so both effects appear on top of the menu and the content.
        if (content == null || openFraction <= 0f) {
            return;
        }
        int contentLeft = (int) (content.getLeft() + content.getTranslationX());
        // Darken the menu while it is partly hidden, and shade the content's left edge.
        if (fadeDegree > 0f) {
            // The overlay fades as the menu opens: fadeDegree 0.5 at fraction 0.5 gives alpha 63,
            // and a fully open menu gets none.
            fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1f - openFraction)), 0, 0, 0));
            canvas.drawRect(0, 0, contentLeft, getHeight(), fadePaint);
        }
        if (shadowWidth > 0) {
            // The shadow lies just left of the content's current edge, over the menu.
            shadow.setBounds(contentLeft - shadowWidth, 0, contentLeft, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // While open, a touch on the visible strip of content belongs to the menu.
                return menuShowing && ev.getX() >= content.getLeft() + content.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // When open only a leftward swipe can close the menu; when closed only a rightward
                // swipe can open it, and only in fullscreen touch mode.
                boolean canDrag = menuShowing ? dx < 0 : (dx > 0 && touchModeAbove == TOUCHMODE_FULLSCREEN);
                // The swipe must pass the system touch slop and be more horizontal than vertical
                // before it is taken from the children.
                if (canDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    // The drag starts from here, so the distance already covered by the slop does
                    // not jump the content.
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event that reaches this view (no child took it) starts a drag only if the
                // menu is open or swiping over the content is allowed.
                if (!menuShowing && touchModeAbove != TOUCHMODE_FULLSCREEN) {
                    return false;
                }
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began here becomes a drag only after it passes the touch slop.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging && getMenuWidth() > 0) {
                    // A drag takes over from any slide still running.
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    // Finger movement is turned into a fraction of the menu width: 88 px on an 880
                    // px menu adds 0.1.
                    setOpenFraction(openFraction + (ev.getX() - lastX) / getMenuWidth());
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On release the menu settles on the nearer end: past the halfway point it
                    // opens, otherwise it closes.
                    slideTo(openFraction > 0.5f, true);
                } else if (menuShowing && downX >= content.getLeft() + content.getTranslationX()) {
                    // A tap on the content strip closes the menu.
                    slideTo(false, true);
                }
                // Reset so the next gesture starts with no drag in progress.
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
