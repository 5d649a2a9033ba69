/*
 * LinearLayout that can cap its measured height at a maxHeight attribute and can enable or disable
 * its descendant views in one call; a maxHeight of 0, the default, leaves measuring unchanged.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talririo.jiafeigou.R;

public class CtrlChildLayout extends LinearLayout {

    private int maxHeight;

    public CtrlChildLayout(Context context) {
        super(context);
    }

    public CtrlChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CtrlChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtrlChildLayout);
        // Pixel size at styleable index 0; it is 0 when absent, which turns the cap off.
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public void setEnableChild(boolean enable) {
        setChildView(this, enable);
    }

    private void setChildView(ViewGroup view, boolean enable) {
        // Recurses depth-first; a ViewGroup with children is not enabled or disabled itself, only
        // its leaf views and any empty groups are.
        for (int i = 0; i < view.getChildCount(); ++i) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                setChildView((ViewGroup) child, enable);
            } else {
                child.setEnabled(enable);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 200 px cap: AT_MOST 500 gives EXACTLY 200, AT_MOST 150 gives EXACTLY 150, and
        // UNSPECIFIED gives EXACTLY 200.
        if (maxHeight != 0) {
            int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? maxHeight : MeasureSpec.getSize(heightMeasureSpec);
            // The height becomes the smaller of the cap and the offered size (the cap when the
            // offered size is unspecified), always EXACTLY, so
            // the layout fills that height even if its content is shorter.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight <= height ? maxHeight : height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
