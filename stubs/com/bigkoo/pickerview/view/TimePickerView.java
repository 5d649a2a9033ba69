// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView, not served by any registry).
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's (com.contrarywind, not served here) time picker: a panel at
 * the bottom of the decor view with one wheel per shown column (year, month, day, hours, minutes,
 * seconds), starting at the current time, and cancel / submit buttons. Submit hands the picked
 * time and the view given to show(View) to the listener. Dialog mode shows the same panel.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * Years run from 1970 to 2100 here, while the library's default range starts at 1900. The day
     * column always offers 1 to 31, whatever month is picked.
     */
    private static final int[][] RANGES = {{1970, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final TimePickerBuilder options;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private FrameLayout root;
    private View clickView;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
    }

    public void show(View v) {
        clickView = v;
        ViewGroup decor = options.decorView;
        if (decor == null && options.context instanceof Activity) {
            decor = (ViewGroup) ((Activity) options.context).getWindow().getDecorView();
        }
        if (decor == null || root != null) {
            return;
        }
        root = buildPanel();
        decor.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        root = null;
    }

    private FrameLayout buildPanel() {
        FrameLayout backdrop = new FrameLayout(options.context);
        backdrop.setBackgroundColor(0x60000000);
        backdrop.setOnClickListener(v -> {
            if (options.outSideCancelable) {
                dismiss();
            }
        });
        LinearLayout panel = new LinearLayout(options.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(options.cancelText, options.cancelColor);
        TextView title = barText(options.titleText, options.titleColor);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText(options.submitText, options.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        cancel.setOnClickListener(v -> {
            dismiss();
            if (options.cancelListener != null) {
                options.cancelListener.onClick(v);
            }
        });
        submit.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            for (int i = 0; i < FIELDS.length; i++) {
                if (wheels[i] != null) {
                    // The lenient Calendar carries a day the month lacks into the next month, so a
                    // picked 31 June becomes 1 July. The library's day wheel shrinks to the
                    // month's length instead.
                    picked.set(FIELDS[i], FIELDS[i] == Calendar.MONTH
                            ? wheels[i].getValue() - 1 : wheels[i].getValue());
                }
            }
            dismiss();
            if (options.timeSelectListener != null) {
                options.timeSelectListener.onTimeSelect(picked.getTime(), clickView);
            }
        });

        LinearLayout wheelRow = new LinearLayout(options.context);
        wheelRow.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (options.type == null || i >= options.type.length || !options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setMinValue(RANGES[i][0]);
            wheel.setMaxValue(RANGES[i][1]);
            int value = now.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            wheel.setValue(value);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheels[i] = wheel;
            wheelRow.addView(wheel);
        }
        panel.addView(wheelRow);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        backdrop.addView(panel, lp);
        return backdrop;
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(dp(16), 0, dp(16), 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                options.context.getResources().getDisplayMetrics());
    }
}
