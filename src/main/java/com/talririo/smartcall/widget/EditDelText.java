/*
 * Shows a clear icon in the end compound-drawable slot only while the field is focused and
 * non-empty, and empties the text when a tap lands on that icon. Text changes and focus changes
 * both run updateClearIcon. The touch handler treats a tap as on the icon only while that slot
 * holds this exact drawable.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.talririo.jiafeigou.R;

/**
 * Edit text with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the text.
 */
public class EditDelText extends AppCompatEditText {
    private Drawable clearIcon;

    public EditDelText(Context context) {
        super(context);
        init();
    }

    public EditDelText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditDelText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.widgets_edit_clear);
        // setCompoundDrawablesRelative draws with the drawables' current bounds, so the icon needs
        // its intrinsic bounds set once here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state; a new, unfocused field shows no icon.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] d = getCompoundDrawablesRelative();
        // The slot is compared by identity, so the drawables are reset only when the icon must
        // appear or disappear. The start, top and bottom drawables are passed back unchanged.
        if ((d[2] == clearIcon) != show) {
            setCompoundDrawablesRelative(d[0], d[1], show ? clearIcon : null, d[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end == clearIcon && event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int iconWidth = clearIcon.getBounds().width() + getCompoundDrawablePadding();
            // The hit area is the icon width plus the drawable padding, measured in from the end
            // padding edge. Left to right, with width 300, right padding 10, icon 24 and padding
            // 8, any x from 258 counts.
            boolean onIcon = rtl
                    ? event.getX() <= getPaddingLeft() + iconWidth
                    : event.getX() >= getWidth() - getPaddingRight() - iconWidth;
            if (onIcon) {
                // Clearing fires onTextChanged, which hides the icon. The up event is consumed so
                // the edit text does not also handle it.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
