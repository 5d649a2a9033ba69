/*
 * Adds a scroll listener to a RecyclerView that asks the registered OnLoadMoreListener for more
 * data once scrolling stops with the last item visible. It checks only on the idle state, never
 * mid-scroll. The layout manager must be a LinearLayoutManager for the cast to succeed.
 */
package com.talririo.smartcall.activity.facemanager;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 负责recyclerview的加载更多功能实现
 */

public class LoadMoreHelper {
    private static final String TAG = "LoadMoreHelper";

    public static interface OnLoadMoreListener {

        /**
         * 开始加载更多
         * @param pos 当前最后显示的item的位置
         */
        void onLoadMore(int pos);
    }

    private RecyclerView mRecyclerView;
    private OnLoadMoreListener mLoadMoreListener;

    public LoadMoreHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Field initializers run before the constructor body, so mOnScrollListener already exists
        // here.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        /**
         * Callback method to be invoked when RecyclerView's scroll state changes.
         *
         * @param recyclerView The RecyclerView whose scroll state has changed.
         * @param newState     The updated scroll state.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {  // RecyclerView 滑动完毕
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int itemCount = layoutManager.getItemCount();
                int visibleItemPosition = layoutManager.findLastVisibleItemPosition();
                Log.e(TAG,"onScrollStateChanged,item count:"+itemCount+",visibleItemPosition:"+visibleItemPosition);

                // Example: with 20 items and last visible position 19, 19 >= 19 holds, so more
                // data is requested. The check repeats on every idle at the bottom, even while an
                // earlier load is still pending.
                if (visibleItemPosition >= itemCount - 1) {  // 滑动到底了
                    // The listener is optional; until one is set, reaching the bottom does
                    // nothing.
                    if (mLoadMoreListener!=null) {
                        mLoadMoreListener.onLoadMore(visibleItemPosition);
                    }
                }
            }
        }
    };
}
