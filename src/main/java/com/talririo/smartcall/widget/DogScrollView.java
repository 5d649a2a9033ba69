/*
 * NestedScrollView that reports its vertical scroll offset to a listener and takes over nested
 * pre-scrolls from two specific RecyclerViews, so that it scrolls first in certain directions. On
 * first measure it caches its LinearLayout child and the message_list view inside it, and
 * getHeaderHeight adds up the heights of that child's first two children.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;

import java.lang.reflect.Field;

public class DogScrollView extends NestedScrollView {
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScrollY(int scrolly);
    }

    private RecyclerView rcview;
    private float preY;
    private int scrollY = 0;
    private LinearLayout child;

    public DogScrollView(Context context) {
        super(context);
    }

    private OverScroller overScroller;

    public DogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            // grab the private scroller of the parent class
            Field mScroller = getClass().getSuperclass().getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            overScroller = (OverScroller) mScroller.get(this);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once; the cast requires the first child to be a LinearLayout and throws
        // ClassCastException otherwise.
        if (child == null) {
            child = (LinearLayout) getChildAt(0);
            rcview = child.findViewById(R.id.message_list);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.e("dog", "t:" + t + " == oldt:" + oldt);
        this.scrollY = t;
        if (onScrollListener != null) {
            onScrollListener.onScrollY(t);
        }
    }


    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // A dy > 0 scroll from message_list moves this view first until it cannot go further down,
        // and a dy < 0 scroll from aiface_figure_list moves it first until the top; all of dy is
        // then marked consumed. Other targets and directions are left unconsumed.
        boolean bottomDrag = target instanceof RecyclerView && target.getId() == R.id.message_list && dy > 0;
        boolean scroyDown = target instanceof RecyclerView && target.getId() == R.id.aiface_figure_list && dy < 0;
        if (bottomDrag && canScrollVertically(1)) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
        if (scroyDown && canScrollVertically(-1)) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public int getHeaderHeight() {
        // Returns 0 before the first measure has cached the child, or when that child has no
        // children.
        if (child == null || child.getChildCount() == 0) return 0;
        View v1 = child.getChildAt(0);
        View v2 = child.getChildAt(1);
        return v1.getHeight() + v2.getHeight();
    }

}
