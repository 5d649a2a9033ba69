/*
 * Dialog explaining the AI message screen, built without a title in the app's dialog style. The
 * statistics hint shows only when the "cid" argument names a device whose os supports statistics.
 * The confirm button dismisses the dialog.
 */
package com.talririo.smartcall.activity.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;

/**
 * First-visit guide of the AI message screen: how the face row filters the messages, where the
 * menu is, and (for a device of argument "cid" that counts visitors) where the statistics are.
 * "Got it" closes it.
 */
public class GuideDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ai_message_guide, container, false);
        // Missing arguments or a missing cid hide the statistics hint instead of failing.
        String cid = getArguments() == null ? null : getArguments().getString("cid");
        // The cid is mapped to the device os through DevicePropsManager, and DeviceParamUtil
        // decides support from that os.
        boolean statistic = cid != null && DeviceParamUtil.isSupportStatistic(DevicePropsManager.getInstance().getOsByCid(cid));
        view.findViewById(R.id.guide_statistic).setVisibility(statistic ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.guide_confirm).setOnClickListener(v -> dismiss());
        return view;
    }
}
