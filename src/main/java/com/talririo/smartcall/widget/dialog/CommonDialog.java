/*
 * A DialogFragment that only applies a no-title style with the loading_Dialog theme. It adds no
 * content view of its own and defers to the base implementation.
 */
package com.talririo.smartcall.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.talririo.jiafeigou.R;

/**
 * 一个通用的自定义View的Dialog控件
 */
public class CommonDialog extends DialogFragment {

    public CommonDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Dialog为无标题的样式
        setStyle(STYLE_NO_TITLE, R.style.loading_Dialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
