/*
 * Image view whose height is forced to 0.7 of the width it is offered.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 高度固定为宽度的 0.7 倍
 */
public class AutoImageView extends AppCompatImageView {
    public AutoImageView(Context context) {
        super(context);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast truncates: a 401 px width gives 280.7, so the height becomes EXACTLY 280 while
        // the width spec passes through unchanged.
        int height = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 0.7), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }
}
