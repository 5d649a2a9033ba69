/*
 * Shows a prompt for one device id, with button text chosen by a stored free-use end time. A tap
 * on that button closes the dialog and opens WebViewActivity at a price page for the id. The id
 * travels in the fragment arguments set by newInstance, and setup wires both buttons once the view
 * exists.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.WebViewActivity;
import com.talririo.smartcall.utils.PreferenceUtil;

import org.json.JSONObject;

public class CloudStorageDialog extends DialogFragment {

    /**
     * Keeping cid in the arguments bundle lets it survive when the system recreates the fragment.
     */
    public static CloudStorageDialog newInstance(String cid) {
        CloudStorageDialog d = new CloudStorageDialog();
        Bundle b = new Bundle();
        b.putString("cid", cid);
        d.setArguments(b);
        return d;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.l_style_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cloudopen_dialog, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setup(view);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The window spans the full screen width with wrapped height, then the root view is
        // stretched to the screen height; Resources.getSystem metrics describe the whole display.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
        layoutParams.height = screenHeight;
        getView().setLayoutParams(layoutParams);
    }

    private void setup(View view) {

        TextView free = (TextView) view.findViewById(R.id.free);
        // end stays 0 when the preference is missing or lacks dateList.end_time, and 0 always
        // shows the open-now text.
        long end = 0l;
        try {
            end = new JSONObject(PreferenceUtil.getOssEndTime(getContext())).getJSONObject("dateList").getLong("end_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // end_time is compared in seconds, current milliseconds divided by 1000; an end time even
        // 1 s ahead shows the free-use text.
        if (System.currentTimeMillis() / 1000 < end) {
            free.setText(R.string.Free_Usage);
        } else {
            free.setText(R.string.open_immdiately);
        }
        free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The cid goes out as the sn extra; the page extra and the pagetype extra select
                // the page, and url is only about:blank.
                String sn = getArguments().getString("cid");
                Intent v = new Intent(getContext(), WebViewActivity.class)
                        .putExtra("url", "about:blank")
                        .putExtra("sn", sn)
                        .putExtra("title", "")
                        .putExtra("page", "get_price")
                        .putExtra("pagetype", "3")
                        .putExtra("show", false);
                startActivity(v);
            }

        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
