/*
 * Keeps a current index and a pixel offset, scrollOffset, and turns touches into changes of both.
 * Drags call moveBy directly. After release, either a Scroller fling feeds moveBy one frame at a
 * time through scrollRunnable, or startSnap animates the offset back to zero. A finished fling
 * always hands over to a snap unless a finger is down. Each item change reaches the changing
 * listeners as it happens, not only at the end of a gesture, and onDraw draws up to seven adapter
 * views around the current item between two lines marking the centre band.
 */
package com.talririo.smartcall.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.talririo.smartcall.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the current item sits in the middle band with two items above and below it.
 * Dragging or flinging moves the items and the one that ends in the band becomes current; a tap
 * only reports the tapped item to the clicking listeners.
 */
public class WheelView extends View {
    /**
     * Sets the measured height to five item heights. onDraw draws VISIBLE_ITEMS / 2 + 1 = 3 items
     * each side of the current one, so items entering at the edges show while scrolling.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int ITEM_PADDING_DP = 8;
    /**
     * Length of a snap in milliseconds, whatever the distance left to cover.
     */
    private static final int SNAP_DURATION = 200;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private AbstractWheelTextAdapter viewAdapter;
    /**
     * Index into the adapter; it stays 0 while the adapter is empty.
     */
    private int currentItem;
    /** How far (px) the items are moved down from where the current item is centred. */
    private int scrollOffset;
    /**
     * Item height and side padding are in pixels, fixed in init from density: at density 2.75, 40
     * dp gives 110 px and 8 dp gives 22 px.
     */
    private int itemHeight;
    private int itemPadding;
    private Scroller scroller;
    /**
     * Scroller Y at the previous frame. Fling and snap both start at 0 and each frame applies only
     * the difference, so the offset keeps any movement made before the animation.
     */
    private int lastScrollerY;
    /** The scroller is only centring the current item (no item changes on the way). */
    private boolean snapping;
    private VelocityTracker velocityTracker;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is set, a finished fling
     * does not snap, since the finger holds the items.
     */
    private boolean touching;
    /**
     * Set once the finger travels beyond touchSlop from downY; on ACTION_UP it separates a drag
     * (fling or snap) from a tap (click report).
     */
    private boolean moved;
    private float downY;
    private float lastTouchY;
    private int touchSlop;
    private int minFlingVelocity;
    private Paint linePaint;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    /** Item views kept between draws, one per drawn slot. */
    private final List<View> itemViews = new ArrayList<>();

    /**
     * Keeps currentItem inside a shrunk list and redraws on every change. Because of the
     * currentItem > 0 check, index 0 is left as it is even when the list becomes empty.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            // Example: current 8 of 10 items and the list shrinks to 5: current becomes 4, the
            // offset is dropped and listeners get (8, 4).
            if (currentItem > 0 && currentItem >= count) {
                int old = currentItem;
                currentItem = Math.max(count - 1, 0);
                scrollOffset = 0;
                notifyChanged(old, currentItem);
            }
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    /**
     * One animation frame: while the scroller runs, it applies the frame's step and reposts
     * itself. A snap adds the step straight to the offset, so the current item never changes on
     * the way. A fling goes through moveBy, which steps items and can end the fling at the first
     * or last item.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                if (snapping) {
                    scrollOffset += y - lastScrollerY;
                    invalidate();
                } else {
                    moveBy(y - lastScrollerY);
                }
                lastScrollerY = y;
                postOnAnimation(this);
            } else {
                // When the scroller is done, a fling is followed by a snap that centres the item
                // it stopped on. After a snap the offset is already 0, so startSnap returns and
                // the chain of frames ends.
                snapping = false;
                if (!touching) {
                    startSnap();
                }
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (ITEM_HEIGHT_DP * density);
        itemPadding = (int) (ITEM_PADDING_DP * density);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        // Stroke of one pixel per density unit, never thinner than one pixel.
        linePaint.setStrokeWidth(Math.max(1f, density));
    }

    /**
     * Moves the data observer from the old adapter to the new one, so only the current adapter's
     * notifyDataSetChanged reaches this view.
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index current and tells the changing listeners; an index outside the items is ignored.
     * animated scrolls the items into place instead of jumping.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        // Setting the index that is already current does nothing, so listeners never get old ==
        // new from here.
        if (index < 0 || index >= count || index == currentItem) {
            return;
        }
        // Stops any fling or snap so it cannot keep moving the items after the jump.
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        int old = currentItem;
        // Keep the items where they are and let the snap carry the new current item to the centre.
        scrollOffset = animated ? scrollOffset + (index - old) * itemHeight : 0;
        currentItem = index;
        // Listeners hear of the change once, before the animation starts, since the snap does not
        // pass through moveBy.
        notifyChanged(old, index);
        if (animated) {
            startSnap();
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Iterates a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /** Moves the items by dy px, changing the current item each time one passes the centre. */
    private void moveBy(int dy) {
        int count = getItemsCount();
        // With no items there is nothing to move, so the offset is held at 0.
        if (count == 0) {
            scrollOffset = 0;
            return;
        }
        scrollOffset += dy;
        int item = currentItem;
        // An item becomes current once it is more than half an item from the centre. With 80 px
        // items, an offset of 50 switches to the previous item with offset -30, and every item is
        // drawn where it was because (index - current) × height + offset stays the same.
        while (scrollOffset > itemHeight / 2 && item > 0) {
            item--;
            scrollOffset -= itemHeight;
        }
        // Same in the other direction. Both loops stop at the ends, and a large dy may pass
        // several items in one call.
        while (scrollOffset < -itemHeight / 2 && item < count - 1) {
            item++;
            scrollOffset += itemHeight;
        }
        // No scrolling past the first or the last item.
        if ((item == 0 && scrollOffset > 0) || (item == count - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
            // Ending the fling here makes the next frame of scrollRunnable see it finished; a drag
            // simply stays pinned at the end.
            scroller.forceFinished(true);
        }
        // Listeners get one call per moveBy with the final item: a frame that crosses from 3 to 6
        // reports (3, 6) only.
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChanged(old, item);
        }
        invalidate();
    }

    /** Scrolls back so that the current item is exactly centred. */
    private void startSnap() {
        // Already centred, so there is nothing to animate; this also ends a fling's chain of
        // frames.
        if (scrollOffset == 0) {
            return;
        }
        snapping = true;
        lastScrollerY = 0;
        // Scrolls Y from 0 to -scrollOffset, so the frame steps sum to exactly -scrollOffset: an
        // offset of 30 animates back to 0 over SNAP_DURATION ms.
        scroller.startScroll(0, 0, 0, -scrollOffset, SNAP_DURATION);
        // Drops a pending frame first, so only one runnable drives the scroller at a time.
        removeCallbacks(scrollRunnable);
        postOnAnimation(scrollRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to other views while the wheel is disabled or
        // empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        // Created at the first event of a gesture and recycled on ACTION_UP or ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch catches the items wherever a fling or snap left them; the offset is
                // kept and resolved on release.
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                touching = true;
                moved = false;
                downY = lastTouchY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // The slop is measured from downY and nothing moves until it is passed, so the
                // first applied step also covers the distance travelled within the slop.
                if (!moved && Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    int dy = (int) (y - lastTouchY);
                    // Only the whole pixels applied are added to lastTouchY, so fractions carry
                    // over: going from 100.0 to 102.7 moves 2 px and leaves lastTouchY at 102.0.
                    lastTouchY += dy;
                    moveBy(dy);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                touching = false;
                if (!moved) {
                    // Tap position relative to the view's vertical centre, corrected by the offset
                    // and rounded to whole items. With 80 px items, height 400 and offset 0, a tap
                    // at y 330 gives (330 - 200) / 80 = 1.625, so currentItem + 2.
                    int index = currentItem + Math.round((event.getY() - getHeight() / 2f - scrollOffset) / itemHeight);
                    // Taps on the empty space beyond the first or last item are not reported.
                    if (index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                            listener.onItemClicked(this, index);
                        }
                    }
                    // A tap never changes the item; this only centres an offset left by a fling or
                    // snap that the touch interrupted.
                    startSnap();
                } else {
                    // Velocity in pixels per second. A positive value means the finger moved down,
                    // which raises the offset and selects earlier items.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Clearing snapping routes the fling's frames through moveBy, so items
                        // change as they pass.
                        snapping = false;
                        lastScrollerY = 0;
                        // The bounds are wide, so the fling runs until friction or moveBy stops it
                        // at the first or last item.
                        scroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        removeCallbacks(scrollRunnable);
                        postOnAnimation(scrollRunnable);
                    } else {
                        startSnap();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture neither clicks nor flings; it only recentres.
                touching = false;
                startSnap();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
            default:
                break;
        }
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the widest item, found by binding and measuring every item in one reused
        // view, so each measure costs one bind per adapter item. Height is always five items plus
        // padding.
        int maxItemWidth = 0;
        int count = getItemsCount();
        // Reuses the first slot view from onDraw when there is one; onDraw rebinds that slot
        // before drawing it.
        View convert = itemViews.isEmpty() ? null : itemViews.get(0);
        for (int i = 0; i < count; i++) {
            convert = viewAdapter.getItem(i, convert);
            convert.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxItemWidth = Math.max(maxItemWidth, convert.getMeasuredWidth());
        }
        int width = maxItemWidth + 2 * itemPadding + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact size from the parent win and caps the wanted size under an
        // at-most limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // Centre of the area inside the padding; the two lines sit half an item above and below
        // it.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);

        int count = getItemsCount();
        int width = Math.max(0, right - left);
        // Three items each side: current 5 draws 2 to 8, skipping indexes outside the adapter.
        int half = VISIBLE_ITEMS / 2 + 1;
        // slot counts only drawn items, so the kept views are reused in the same order on each
        // draw and never number more than seven.
        int slot = 0;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
            // The adapter rebinds the slot's old view when it can, so text and highlight always
            // belong to index i.
            View item = viewAdapter.getItem(i, convert);
            if (slot < itemViews.size()) {
                itemViews.set(slot, item);
            } else {
                itemViews.add(item);
            }
            slot++;
            // These views have no parent, so the wheel measures and lays them out itself at
            // content width and item height, then draws them by translating the canvas.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            // Top of item i: with centerY 200, 80 px items, i = current + 1 and offset -30, this
            // gives 200 + 80 - 30 - 40 = 210.
            int top = centerY + (i - currentItem) * itemHeight + scrollOffset - itemHeight / 2;
            canvas.save();
            canvas.translate(left, top);
            item.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dialogs reuse their wheel: drop any unfinished scroll and leave the current item centred.
        scroller.forceFinished(true);
        removeCallbacks(scrollRunnable);
        scrollOffset = 0;
    }
}
