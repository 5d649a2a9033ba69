/*
 * Title bar view that inflates its own layout into this RelativeLayout and exposes setters for the
 * back icon, the title, a subtitle, a right-hand text button and a right-hand icon.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.talririo.jiafeigou.R;

/**
 * Toolbar
 */
public class CustomToolbar extends RelativeLayout {
    ImageView mIconBack;
    TextView mTitleView;
    TextView mRightButton;
    TextView mSubTitleView;
    ImageView mRightIcon;

    public CustomToolbar(Context context) {
        // Passing null attributes lets the one-argument constructor share the inflation and view
        // lookups below.
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated views directly under this layout, so the lookups
        // below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_titlebar, this, true);
        mIconBack = findViewById(R.id.ico_back);
        mTitleView = findViewById(R.id.titleview);
        mRightButton = findViewById(R.id.right_btn);
        mSubTitleView = findViewById(R.id.sub_title_view);
        mRightIcon = findViewById(R.id.right_ico);
    }

    public void setOnBackClickListener(OnClickListener onBackClickListener) {
        mIconBack.setOnClickListener(onBackClickListener);

    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(@StringRes int title) {
        mTitleView.setText(title);
    }

    public void setSubTitle(String title) {
        // Each subtitle setter also makes the subtitle visible; no method here hides it again.
        mSubTitleView.setVisibility(View.VISIBLE);
        mSubTitleView.setText(title);
    }

    public void setSubTitle(@StringRes int title) {
        mSubTitleView.setVisibility(View.VISIBLE);
        mSubTitleView.setText(title);
    }

    public void setOnRightIconClickListener(OnClickListener listener) {
        mRightIcon.setOnClickListener(listener);
    }

    public void showRightButton(boolean show) {
        // The right button and the right icon are shown and enabled independently; false uses
        // GONE, so the space is freed.
        mRightButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showRightIcon(boolean show) {
        mRightIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightButtonEnable(boolean enable) {
        mRightButton.setEnabled(enable);
    }

    public void setRightIconEnable(boolean enable) {
        mRightIcon.setEnabled(enable);
    }
}
