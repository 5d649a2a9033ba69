/*
 * Finds every RadioButton nested at any depth once inflation finishes and gives each its own
 * checked listener. When a button becomes checked, control passes to checkExt, which sets every
 * button from one id and then calls the group listener.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose buttons may sit anywhere below it, not only as direct children. One button
 * is checked at a time; every check, by tap or by checkExt, is reported to the listener.
 */
public class RadioGroupExt extends LinearLayout {
    private final List<RadioButton> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;
    private boolean updating;

    public RadioGroupExt(Context context) {
        super(context);
    }

    public RadioGroupExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only once after inflation, so buttons added to the hierarchy later are not part of
        // the group.
        collect(this);
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                buttons.add(button);
                button.setOnCheckedChangeListener((b, isChecked) -> {
                    // Only a change to checked calls checkExt; unchecking is never reported. The
                    // updating flag keeps the setChecked calls made inside checkExt from calling
                    // it again.
                    if (isChecked && !updating) checkExt(b.getId());
                });
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the button with this id, unchecks the others and tells the listener.
     */
    public void checkExt(int id) {
        updating = true;
        for (RadioButton button : buttons) {
            button.setChecked(button.getId() == id);
        }
        updating = false;
        // Called even when the id was already checked or matches no button; in the second case
        // every button ends up unchecked.
        if (listener != null) listener.onCheckedChanged(this, id);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroupExt group, int checkedId);
    }
}
