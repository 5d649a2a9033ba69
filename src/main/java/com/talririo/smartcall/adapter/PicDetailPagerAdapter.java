/*
 * Pages through the images of one message, identified by cid, full screen; the page count and each
 * image URL come from the shared MessageProvider instance. Each page is a new PhotoView that fills
 * the container, is added to it, and is itself the page key, so isViewFromObject compares by
 * identity and destroyItem just removes it.
 */
package com.talririo.smartcall.adapter;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.talririo.smartcall.activity.message.MessageProvider;
import com.talririo.smartcall.photoview.PhotoView;

public class PicDetailPagerAdapter extends PagerAdapter {

    private boolean isTo2 = false;
    private String cid;

    public PicDetailPagerAdapter(String cid, boolean isTo2) {
        this.isTo2 = isTo2;
        this.cid = cid;
    }

    @Override
    public int getCount() {
        return MessageProvider.getInstance().getMessageContentCount(cid);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView fragment = new PhotoView(container.getContext());
        fragment.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MessageProvider.MessageStruct messageStruct = MessageProvider.getInstance().getMessageStructByContentIndex(cid, position);
        if (messageStruct != null) {
            // With no struct for this position the page stays an empty PhotoView but is still
            // added, keeping positions aligned with getCount.
            Glide.with(container.getContext()).load(messageStruct.glideUrl).dontAnimate().into(fragment);
            Log.e("MessageProvider", "photo view url:" + messageStruct.glideUrl.toStringUrl());
        }
        container.addView(fragment);

        return fragment;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Null means no pager state is saved, so restoreState has nothing to apply.
        return null;
    }
}
