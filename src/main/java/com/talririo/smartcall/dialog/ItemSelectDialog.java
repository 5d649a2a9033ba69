/*
 * A full-width dialog that shows one wheel of string items and reports the chosen index. Callers
 * set the items with updateItem and the starting position with updateIndex before the view is
 * built, because initView reads both only once. Each wheel change updates currentIndex and
 * highlights the new row in the adapter. The confirm button hands currentIndex to the listener.
 */
package com.talririo.smartcall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.widget.wheel.OnWheelChangedListener;
import com.talririo.smartcall.widget.wheel.WheelView;
import com.talririo.smartcall.widget.wheel.adapters.MyWheelViewAdapter;

public class ItemSelectDialog extends DialogFragment implements OnWheelChangedListener {

    private WheelView mPicker;
    /**
     * This is an index into title, set by updateIndex before the dialog shows and by onChanged
     * afterwards.
     */
    private int currentIndex = 0;
    private TextView cancleBtn, confirmBtn;
    private OnDialogListener onDialogListener;
    private String[] title;

    public ItemSelectDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The style has to be set before the dialog is created, and onAttach runs before that.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.func_custom_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added to the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_cloud_picker, container, false);
        mPicker = (WheelView) view.findViewById(R.id.data);
        cancleBtn = (TextView) view.findViewById(R.id.cancle);
        confirmBtn = (TextView) view.findViewById(R.id.confirm);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Only the buttons can close the dialog. The width is stretched to full screen here
            // because the window exists by onStart.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void updateItem(String[] titles) {
        title = titles;
    }

    public void updateIndex(int index) {
        currentIndex = index;
    }

    private void initView() {
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no listener is set. dismissAllowingStateLoss does
                // not fail if state has already been saved.
                dismissAllowingStateLoss();
                if (onDialogListener != null) {
                    onDialogListener.onCancle();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // Confirm is reported only when items exist and the index is in range. For
                // example, with three titles and index 3 the dialog closes without a callback.
                if (onDialogListener != null && title != null && title.length > currentIndex) {
                    onDialogListener.onConfirm(currentIndex);
                }
            }
        });
        // The adapter is given the starting index so that row is marked as current from the start.
        mPicker.setViewAdapter(new MyWheelViewAdapter(getContext(), title, currentIndex));
        mPicker.setCurrentItem(currentIndex);
        mPicker.addChangingListener(this);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel.getId() == R.id.data) currentIndex = newValue;
        currentIndex = newValue;
        // Only a MyWheelViewAdapter can mark the current row, so any other adapter is left
        // untouched.
        boolean b = wheel.getViewAdapter() instanceof MyWheelViewAdapter;
        if (b) {
            ((MyWheelViewAdapter) wheel.getViewAdapter()).setCurrent(newValue);
            ((MyWheelViewAdapter) wheel.getViewAdapter()).notifyDataSetChanged();
        }
    }

    public interface OnDialogListener {
        void onCancle();

        void onConfirm(int index);
    }
}
