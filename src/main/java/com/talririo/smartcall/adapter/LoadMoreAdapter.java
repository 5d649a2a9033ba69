/*
 * Lets a RecyclerView page its data: binding fills the row through convert, and binding the last
 * position then triggers the callback.
 */
package com.talririo.smartcall.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.smartcall.listener.LoadmoreCallback;

/**
 * RecyclerView adapter that asks for the next page (LoadmoreCallback.loadmore) whenever its last
 * row is bound. Subclasses fill rows in convert.
 */
public abstract class LoadMoreAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private LoadmoreCallback loadmoreCallback;

    abstract void convert(VH holder, int position);

    public void setLoadmoreCallback(LoadmoreCallback callback) {
        this.loadmoreCallback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, position);
        // This fires each time the last row is bound, including when it is bound again after
        // scrolling back, so the callback can receive repeated requests for the same page.
        if (position == getItemCount() - 1 && loadmoreCallback != null) {
            loadmoreCallback.loadmore();
        }
    }
}
