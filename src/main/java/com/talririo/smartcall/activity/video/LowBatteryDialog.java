/*
 * Frameless dialog that shows a low-battery layout with an OK button and a close button. Either
 * button passes its clicked view to the optional action listener and then dismisses the dialog, so
 * callers create it with newInstance(String) and attach a listener before showing it.
 */
package com.talririo.smartcall.activity.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.talririo.jiafeigou.R;

public class LowBatteryDialog extends DialogFragment {
    private View.OnClickListener actionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with R.style.dialog as the theme.
        setStyle(STYLE_NO_FRAME, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_low_battery_37, container, false);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                LowBatteryDialog.this.clickOK(view2);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                LowBatteryDialog.this.clickClose(view2);
            }
        });
        return view;
    }

    /**
     * The listener gets the clicked view, so one listener can tell OK from close by the view id;
     * the dialog is dismissed whether or not a listener is set.
     */
    void clickOK(View v) {
        if (this.actionListener != null) {
            this.actionListener.onClick(v);
        }
        dismiss();
    }

    void clickClose(View v) {
        if (this.actionListener != null) {
            this.actionListener.onClick(v);
        }
        dismiss();
    }

    /**
     * The alias argument is not used; each call returns a new dialog with no listener attached.
     */
    public static LowBatteryDialog newInstance(String alias) {
        return new LowBatteryDialog();
    }

    /**
     * Held only in a field, so it is not restored if the system recreates the fragment and has to
     * be set again after that.
     */
    public void setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public static LowBatteryDialog newInstance(String alias, int type) {
        return null;
    }
}
