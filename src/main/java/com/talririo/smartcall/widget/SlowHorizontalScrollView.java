/*
 * Scrolls its content sideways like any HorizontalScrollView, but starts every fling at a third of
 * the measured velocity and passes each new horizontal offset to the one registered listener, if
 * there is one.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller whose flings travel a third of the usual distance, so a timeline can be
 * placed precisely; it reports every scroll position to its listener.
 */
public class SlowHorizontalScrollView extends HorizontalScrollView {
    private OnScrollChangedListener listener;

    public SlowHorizontalScrollView(Context context) {
        super(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void fling(int velocityX) {
        // Integer division truncates toward zero, so a velocity of 1000 becomes 333 and -5 becomes
        // -1; the platform then runs the whole fling from this reduced speed.
        super.fling(velocityX / 3);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs for every offset change, whether it comes from a drag, a fling or scrollTo; only
        // the left offset l is passed on, and with no listener the change is dropped.
        if (listener != null) listener.getScrollDistance(l);
    }

    public interface OnScrollChangedListener {
        void getScrollDistance(int scrollLeft);
    }
}
