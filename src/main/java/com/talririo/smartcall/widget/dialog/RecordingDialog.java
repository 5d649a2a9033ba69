/*
 * A transparent, title-less dialog used while recording. It shows a ViewFlipper whose displayed
 * child the caller switches by index, and a TextView whose elapsed-time text the caller updates
 * with setTime.
 */
package com.talririo.smartcall.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import com.talririo.jiafeigou.R;

public class RecordingDialog extends DialogFragment {

    TextView recordLength;
    ViewFlipper vf;

    public RecordingDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach so the style is in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.no_title_transparent_dialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Color 0 is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.recording_dialog_layout, container, false);
        vf = (ViewFlipper) v.findViewById(R.id.vf_center);
        // Each new view starts on the first child, whatever index was shown before.
        vf.setDisplayedChild(0);

        recordLength = (TextView) v.findViewById(R.id.record_length);

        return v;
    }

    /**
     * Call only after onCreateView, since recordLength is assigned there.
     */
    public void setTime(String time) {
        recordLength.setText(time);
    }

    public void showChildIndex(int index) {
        // Calls made before the view exists are ignored rather than queued.
        if (vf != null) {
            vf.setDisplayedChild(index);
        }
    }

}
