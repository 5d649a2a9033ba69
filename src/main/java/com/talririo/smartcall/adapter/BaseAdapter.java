/*
 * Holds a ListView's rows as a typed list and gives the count, the items and position-based ids; a
 * null list is shown as empty.
 */
package com.talririo.smartcall.adapter;

import android.app.Activity;

import java.util.List;

/**
 * ListView adapter over a list; subclasses build the row views in getView.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Activity mContext;
    private final List<T> mList;

    public BaseAdapter(Activity context, List<T> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view has no positions to ask getItem about.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
