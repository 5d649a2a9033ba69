/*
 * Wraps every screen's layout in a shared title bar. The first call to setContentView or to a bar
 * setter inflates the base layout once and caches the bar's views; later setContentView calls only
 * swap what sits in the content frame. The title text is kept in a field, so a title set before
 * the bar exists is applied when the bar is built. The back icon calls onBackPressed until a
 * screen replaces its listener.
 */
package com.talririo.smartcall.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;

/**
 * RootActivity with the app's common title bar: back icon, title, a second and a right icon and a
 * right text button. setContentView puts the screen's layout under the bar (layout activity_base:
 * bar + content frame), so the bar's views are found by their ids like the screen's own.
 */
public class BaseActivity extends RootActivity {

    /**
     * Protected so subclasses can change the bar's views directly; they are null until the base
     * layout is built.
     */
    protected TextView mTitleView;
    protected TextView mRightView;
    protected ImageView mRightImageView;

    private View mTitleBar;
    private ImageView mBackView;
    private ImageView mSecondIconView;
    private ViewGroup mContentFrame;
    /**
     * The last title set, replayed onto mTitleView when the bar is built later.
     */
    private CharSequence mTitle;

    @Override
    public void setContentView(int layoutResID) {
        ensureBaseFrame();
        // Clearing first makes a second setContentView replace the earlier layout instead of
        // stacking under it.
        mContentFrame.removeAllViews();
        // Inflating with attachToRoot true puts the layout's root into the frame with its own
        // layout parameters.
        LayoutInflater.from(this).inflate(layoutResID, mContentFrame, true);
    }

    @Override
    public void setContentView(View view) {
        ensureBaseFrame();
        mContentFrame.removeAllViews();
        mContentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureBaseFrame();
        mContentFrame.removeAllViews();
        mContentFrame.addView(view, params);
    }

    /**
     * Builds the bar and the content frame once; the title-bar setters may run before
     * setContentView.
     */
    private void ensureBaseFrame() {
        if (mContentFrame != null) {
            return;
        }
        // The base layout becomes the window content; the screen's own layout always goes into
        // base_content inside it.
        super.setContentView(R.layout.activity_base);
        mTitleBar = findViewById(R.id.base_title_bar);
        mBackView = findViewById(R.id.ico_back);
        mTitleView = findViewById(R.id.titleview);
        mSecondIconView = findViewById(R.id.second_ico);
        mRightImageView = findViewById(R.id.right_ico);
        mRightView = findViewById(R.id.right_btn);
        mContentFrame = findViewById(R.id.base_content);
        // The default back action; setBackBtnOnClickListener replaces this listener.
        mBackView.setOnClickListener(v -> onBackPressed());
        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through the CharSequence version so the text is also kept in mTitle.
        setTitle(getText(titleId));
    }

    /**
     * Writes the bar's title; before setContentView it is kept until the bar exists.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /** Shows or hides the whole title bar. */
    public void setBaseTitlebarVisbitly(boolean visible) {
        ensureBaseFrame();
        mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackBtnOnClickListener(View.OnClickListener listener) {
        ensureBaseFrame();
        // Replaces the default listener, so the bar's back icon no longer calls onBackPressed
        // unless the new listener does.
        mBackView.setOnClickListener(listener);
    }

    public void setBackBtnImageRes(int resId) {
        ensureBaseFrame();
        mBackView.setImageResource(resId);
    }

    /** Shows the right text button with this text (its id is R.id.right_btn). */
    public void setRightBtn(int textRes) {
        ensureBaseFrame();
        mRightView.setText(textRes);
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightBtn(int textRes, View.OnClickListener listener) {
        setRightBtn(textRes);
        mRightView.setOnClickListener(listener);
    }

    /** Shows the right icon (id R.id.right_ico). */
    public void setRightImageView(int resId, View.OnClickListener listener) {
        ensureBaseFrame();
        mRightImageView.setImageResource(resId);
        mRightImageView.setOnClickListener(listener);
        mRightImageView.setVisibility(View.VISIBLE);
    }

    /** Shows the icon left of the right icon (id R.id.second_ico). */
    public void setSecondIcon(int resId, View.OnClickListener listener) {
        ensureBaseFrame();
        mSecondIconView.setImageResource(resId);
        mSecondIconView.setOnClickListener(listener);
        mSecondIconView.setVisibility(View.VISIBLE);
    }

    public void setSecondIconVisible(boolean visible) {
        ensureBaseFrame();
        mSecondIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lays a one-time guide picture over the screen (over the title bar too when fullScreen);
     * a tap removes it.
     */
    public void showUseGuideView(int drawableRes, boolean fullScreen) {
        ensureBaseFrame();
        // The decor view covers the whole window, bar included; the content frame covers only the
        // area below the bar.
        ViewGroup parent = fullScreen ? (ViewGroup) getWindow().getDecorView() : mContentFrame;
        ImageView guide = new ImageView(this);
        guide.setImageResource(drawableRes);
        guide.setScaleType(ImageView.ScaleType.FIT_XY);
        // Because it is clickable, the picture takes every tap and nothing underneath reacts while
        // it is shown.
        guide.setClickable(true);
        // Only this tap removes the picture; nothing records that it was shown.
        guide.setOnClickListener(v -> parent.removeView(guide));
        parent.addView(guide, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
