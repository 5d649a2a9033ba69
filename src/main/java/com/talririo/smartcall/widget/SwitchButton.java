/*
 * Keeps the checked state in CompoundButton and mirrors it in thumbPosition, a float from 0 to 1
 * that onDraw uses both to blend the track colour and to place the thumb. setChecked decides per
 * change whether thumbPosition jumps straight to its target or is driven there by a ValueAnimator
 * that redraws on every frame. The listener is kept in a field as well as in the superclass, so
 * the two-argument setChecked can detach it for one change and attach it again afterwards.
 * onMeasure and onDraw only size and paint the switch when no background is set.
 */
package com.talririo.smartcall.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch. Without a background it draws a rounded track with a round thumb (blue track and
 * thumb on the right when on, grey with the thumb on the left when off); with a background (e.g.
 * a checked-state selector such as the player's play/pause) the background alone shows the state.
 * setChecked(checked, false) changes the state silently (no listener call) and without animation.
 */
public class SwitchButton extends CompoundButton {
    private static final int TRACK_ON_COLOR = 0xFF36BDFF;
    private static final int TRACK_OFF_COLOR = 0xFFDDDDDD;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final int WIDTH_DP = 48;
    private static final int HEIGHT_DP = 28;
    private static final int ANIM_DURATION = 200;

    /**
     * Copy of the listener given to setOnCheckedChangeListener, which the silent setChecked puts
     * back on the superclass after each change.
     */
    private OnCheckedChangeListener listener;
    /**
     * Read by setChecked(boolean): false makes the thumb jump. It is true at all times except
     * during a silent setChecked(checked, false).
     */
    private boolean animateChange;
    /** Thumb position: 0 = off (left), 1 = on (right). */
    private float thumbPosition;
    /**
     * The running thumb animation, or null; each new change cancels it first, so two animations
     * never fight over thumbPosition.
     */
    private ValueAnimator animator;
    private Paint paint;
    private RectF rect;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        // A plain CompoundButton is not clickable by default; a switch is unless the XML says not.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.clickable});
        setClickable(a.getBoolean(0, true));
        a.recycle();
        // Starts the thumb at the state already set (for example by an XML checked attribute), so
        // the first draw does not animate.
        thumbPosition = isChecked() ? 1f : 0f;
        animateChange = true;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        // Also handed to the superclass, which makes the actual call when the state changes.
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * notify true: as setChecked(checked), animated and telling the listener; false: silent and instant.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        // Detaching the listener before the change and attaching the stored copy afterwards means
        // no callback runs for this one change.
        super.setOnCheckedChangeListener(null);
        animateChange = false;
        setChecked(checked);
        animateChange = true;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Must be read before super.setChecked, because afterwards isChecked() already equals
        // checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Called from the super constructor too, before the fields are set up.
        if (paint == null || !changed) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        // A width of 0 means the view is not laid out yet, so there is nothing to animate. With a
        // background the thumb is not drawn at all, so it simply jumps.
        if (!animateChange || getWidth() == 0 || getBackground() != null) {
            thumbPosition = target;
            invalidate();
            return;
        }
        // Starts from the current thumb position, not from the old end, so reversing halfway goes
        // from about 0.5 back to 0 instead of jumping first.
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(a -> {
            thumbPosition = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a background the superclass size (the background's own size) is kept.
        if (getBackground() == null) {
            float density = getResources().getDisplayMetrics().density;
            // The minimum is 48x28dp plus padding. At density 2 with no padding, that is 96x56 px,
            // unless the superclass already measured more.
            int width = Math.max(getMeasuredWidth(), (int) (WIDTH_DP * density) + getPaddingLeft() + getPaddingRight());
            int height = Math.max(getMeasuredHeight(), (int) (HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom());
            // resolveSize lets the parent's spec win: an exact size is used as given, and an
            // at-most size caps the value.
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() != null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float areaW = getWidth() - getPaddingLeft() - getPaddingRight();
        float areaH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track is at most 48x28dp and is centred in the padded area, so a larger view gets a
        // switch of normal size in its middle.
        float trackW = Math.min(areaW, WIDTH_DP * density);
        float trackH = Math.min(areaH, HEIGHT_DP * density);
        float left = getPaddingLeft() + (areaW - trackW) / 2f;
        float top = getPaddingTop() + (areaH - trackH) / 2f;
        rect.set(left, top, left + trackW, top + trackH);
        paint.setColor(blend(TRACK_OFF_COLOR, TRACK_ON_COLOR, thumbPosition));
        if (!isEnabled()) {
            // Only the track is dimmed, because the thumb's later setColor resets the paint's
            // alpha to the colour's own full alpha.
            paint.setAlpha(128);
        }
        canvas.drawRoundRect(rect, trackH / 2f, trackH / 2f, paint);

        float inset = 2 * density;
        // The thumb fills the track's height minus 2dp on each side. At density 2 with a 56 px
        // track, the radius is 28 - 4 = 24.
        float radius = trackH / 2f - inset;
        // The thumb's centre moves over trackW - trackH. For a 96x56 track that is 40 px: left +
        // 28 when off and left + 68 when on.
        float cx = left + trackH / 2f + (trackW - trackH) * thumbPosition;
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(cx, top + trackH / 2f, radius, paint);
    }

    /**
     * Linear interpolation done separately on each 8-bit channel. For example, a channel of 200
     * blending to 100 at f = 0.25 gives 200 + (100 - 200) * 0.25 = 175. f = 0 returns from and f =
     * 1 returns to.
     */
    private static int blend(int from, int to, float f) {
        // The unsigned shift keeps the sign bit of an opaque colour out of the alpha channel. The
        // other channels are masked with 0xFF, so a plain shift is enough for them.
        int a = (int) (((from >>> 24) & 0xFF) + ((((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * f));
        int r = (int) (((from >> 16) & 0xFF) + ((((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f));
        int g = (int) (((from >> 8) & 0xFF) + ((((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f));
        int b = (int) ((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * f));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
