/*
 * Shows one picture in a dialog. The URL is read from the "pic_url" argument and loaded with Glide
 * into the layout's ImageView, and a tap anywhere on the root view dismisses it. Both lifecycle
 * methods read getArguments() directly, so arguments with that key must be set before the dialog
 * is shown.
 */
package com.talririo.smartcall.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;

public class PicDialogFragment extends DialogFragment {
    String picurl;

    ImageView picView;

    public PicDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Must be requested before the dialog's content is set, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.layout_pic_dialog, null);

        Bundle arguments = getArguments();
        picurl = arguments.getString("pic_url");

        picView = (ImageView) rootView.findViewById(R.id.pic);
        // Binding to the fragment ties the load to its lifecycle, so the request stops when the
        // fragment is destroyed.
        Glide.with(this)
                .asDrawable()
                .load(picurl)
                .into(picView);

        rootView.setOnClickListener(v -> PicDialogFragment.this.dismiss());
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches can also close it, in addition to tapping the picture.
        setCancelable(true);
        Bundle bundle = getArguments();
        picurl = bundle.getString("pic_url");
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }
}
