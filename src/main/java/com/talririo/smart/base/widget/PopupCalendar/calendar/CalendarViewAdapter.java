/*
 * Lets a ViewPager show a long run of pages backed by a fixed array of reusable views.
 */
package com.talririo.smart.base.widget.PopupCalendar.calendar;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager of many pages over a few views: page n shows views[n % views.length], so each view is
 * reused for every third page (the views themselves change their content when paged to).
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
    /**
     * Pages repeat these views by index modulo their count, so there must be at least as many
     * views as pages the pager holds at once.
     */
    private final V[] views;
    private final int count;

    public CalendarViewAdapter(V[] views, int count) {
        this.views = views;
        this.count = count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view may still be attached for an earlier page; it is detached first, because adding
        // a view that already has a parent throws.
        V view = views[position % views.length];
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // The view itself is the page key, which isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view may already show another page; it is removed when that page needs it.
    }

    @Override
    public int getCount() {
        // count is fixed when the adapter is built and need not relate to the number of views.
        return count;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Returns the array itself, so callers can reach each view to update its content.
     */
    public V[] getAllItems() {
        return views;
    }
}
