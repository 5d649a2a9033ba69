/*
 * A dialog with three wheels (day, hour and minute) that turns the selection into a millisecond
 * timestamp for a listener. Days are Unix-second start times passed through upgradeDays before the
 * fragment attaches. onAttach builds their date-plus-weekday labels, along with the 24 hour labels
 * and 60 minute labels, once. onChanged routes each wheel's new position to its index by view id.
 * Confirm adds the hours and minutes to the chosen day's seconds and converts the total to
 * milliseconds.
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
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.TimeUtils;
import com.talririo.smartcall.widget.wheel.OnWheelChangedListener;
import com.talririo.smartcall.widget.wheel.WheelView;
import com.talririo.smartcall.widget.wheel.adapters.MyWheelViewAdapter;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.Date;

public class PlayerTimeSelectDialog extends DialogFragment implements OnWheelChangedListener {

    private WheelView mDatePicker, mHourPicker, mMinutePicker;
    /**
     * Holds day start times in seconds, in wheel order; upgradeDays replaces the whole list.
     */
    private ArrayList<Long> days = new ArrayList<>();
    /**
     * The hour and minute indexes start at 0, and each index equals the hour or minute it selects.
     */
    private int currentDayIndex = 0, currentHoursIndex, currentMinIndex;
    private TextView cancleBtn, confirmBtn;
    private OnDialogListener onDialogListener;
    private String[] daysEnum, hours, minutes;

    public PlayerTimeSelectDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When no days are supplied, daysEnum stays null and the date wheel gets no labels.
        if (days.size() != 0) {
            daysEnum = new String[days.size()];
            String[] xq = getResources().getStringArray(R.array.xingqi);
            for (int i = 0; i < days.size(); i++) {
                // Seconds are multiplied by 1000 for the millisecond-based date helpers, and the
                // weekday name is picked from the xingqi string array.
                daysEnum[i] = TimeUtils.getSpecifiedDate(days.get(i) * 1000)
                        + StringUtils.getWeekOfDate(xq,
                        new Date(days.get(i) * 1000));
                SLog.i(daysEnum[i]);
            }
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.func_custom_dialog);
        hours = new String[24];
        for (int i = 0; i < 24; i++) {
            // Labels are zero-padded: hour 7 becomes "07" followed by the HOUR string.
            hours[i] = String.format("%02d", i) + getString(R.string.HOUR);
        }
        minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = String.format("%02d", i) + getString(R.string.MINUTE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_cloud_picker, container, false);
        mDatePicker = (WheelView) view.findViewById(R.id.data);
        mHourPicker = (WheelView) view.findViewById(R.id.hour);
        mMinutePicker = (WheelView) view.findViewById(R.id.minute);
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
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void upgradeDays(ArrayList<Long> days) {
        this.days = days;
    }

    private void initView() {
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Confirm is reported only when the day index is within the list; the dialog
                // closes either way.
                if (onDialogListener != null && days != null && days.size() > currentDayIndex) {
                    // For example, day 1700000000 with hour index 8 and minute index 30 gives
                    // (1700000000 + 28800 + 1800) * 1000 = 1700030600000 ms. The unboxed long day
                    // keeps the whole sum in long arithmetic.
                    long time = (days.get(currentDayIndex) + currentHoursIndex * 60 * 60 + currentMinIndex * 60) * 1000;
                    onDialogListener.onConfirm(currentDayIndex, time);
                }
            }
        });
        mDatePicker.setViewAdapter(new MyWheelViewAdapter(getContext(), daysEnum, currentDayIndex));
        // The date wheel is scrolled to currentDayIndex. The hour and minute adapters get their
        // indexes only so they can mark the current row.
        mDatePicker.setCurrentItem(currentDayIndex);
        mHourPicker.setViewAdapter(new MyWheelViewAdapter(getContext(), hours, currentHoursIndex));
        mMinutePicker.setViewAdapter(new MyWheelViewAdapter(getContext(), minutes, currentMinIndex));
        mDatePicker.addChangingListener(this);
        mHourPicker.addChangingListener(this);
        mMinutePicker.addChangingListener(this);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // All three wheels share this listener, so the view id decides which index changes.
        switch (wheel.getId()) {
            case R.id.data:
                currentDayIndex = newValue;
                break;
            case R.id.hour:
                currentHoursIndex = newValue;
                break;
            case R.id.minute:
                currentMinIndex = newValue;
                break;
        }
        // The adapter's current row is refreshed so the highlight follows the wheel.
        boolean b = wheel.getViewAdapter() instanceof MyWheelViewAdapter;
        if (b) {
            ((MyWheelViewAdapter) wheel.getViewAdapter()).setCurrent(newValue);
            ((MyWheelViewAdapter) wheel.getViewAdapter()).notifyDataSetChanged();
        }
    }

    public interface OnDialogListener {
        void onCancle();

        /**
         * day is an index into the list given to upgradeDays, and time is in milliseconds.
         */
        void onConfirm(int day, long time);
    }
}
