/*
 * Shows the model's setup picture, tips and button text, taken from the host BindDeviceActivity's
 * DevType, and animates the picture when it is an AnimationDrawable. A click on the button goes to
 * the OnSearchDeviceListener when one is set. Only when no listener is set does the click start
 * the current state of the session given through setScanSate. With neither set, the click does
 * nothing.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.bind.BinderContext;
import com.talririo.smartcall.bind.IBindState;

/**
 * First page of adding a device: how to put the device into setup mode (picture and tips of its
 * model), and a button that starts searching. The search is the binding flow's scan step, or,
 * for wired and QR-code setups, the listener's own search.
 */
public class SearchDeviceFragment extends Fragment {
    private OnSearchDeviceListener onSearchDeviceListener;
    private BinderContext binderContext;
    /**
     * Kept so onDestroyView can stop it; null when the picture isn't animated.
     */
    private AnimationDrawable searchAnimation;

    public static SearchDeviceFragment newInstance() {
        return new SearchDeviceFragment();
    }

    public void setOnSearchDeviceListener(OnSearchDeviceListener listener) {
        this.onSearchDeviceListener = listener;
    }

    /** The binding session whose current (scan) state the button starts. */
    public void setScanSate(BinderContext binderContext) {
        this.binderContext = binderContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_device, container, false);
        ImageView picture = view.findViewById(R.id.iv_search_pic);
        TextView tips = view.findViewById(R.id.tv_search_tips);
        Button search = view.findViewById(R.id.btn_search);
        DevType devType = getActivity() instanceof BindDeviceActivity ? ((BindDeviceActivity) getActivity()).devType : null;
        // Each 0 means the model has no value of its own, so the layout's default stays.
        if (devType != null) {
            if (devType.getSearchDrawable() != 0) picture.setImageResource(devType.getSearchDrawable());
            if (devType.getSearchTips() != 0) tips.setText(devType.getSearchTips());
            if (devType.getSearchBtnText() != 0) search.setText(devType.getSearchBtnText());
        }
        // Read after the model's picture is set, so the animation that runs is the model's, not
        // the layout's default.
        Drawable drawable = picture.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            searchAnimation = (AnimationDrawable) drawable;
            searchAnimation.start();
        }
        search.setOnClickListener(v -> search());
        return view;
    }

    private void search() {
        // The listener takes priority: when it is set, the binding session's state is never
        // started from here.
        if (onSearchDeviceListener != null) {
            onSearchDeviceListener.OnSearchDevice();
        } else if (binderContext != null) {
            IBindState state = binderContext.getCurrentState();
            // startAction with no arguments begins the current state, which is the scan state
            // while this page is shown.
            if (state != null) state.startAction();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the looping animation together with the view.
        if (searchAnimation != null) searchAnimation.stop();
    }

    public interface OnSearchDeviceListener {
        void OnSearchDevice();
    }
}
