/*
 * Shows the last stage of adding a device: a connecting animation runs from onCreateView until the
 * binding flow reports an outcome through setState. setState then switches the page to success, to
 * failure, or to a dialog for a device that another account has already bound. setState posts its
 * work to the view's thread and ignores every state after isEnd is set, so only the first final
 * state is shown. The outcome is kept in succeeded, which decides what the complete button does.
 * aContext supplies cached bind data and the current bind state that a rebind is handed to.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.app.Activity;
import android.content.Intent;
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
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.bind.AContext;
import com.talririo.smartcall.bind.BinderContext;
import com.talririo.smartcall.bind.IBindState;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.entity.msg.PlayerMsgpackMsg;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.NotifyDialog;

/**
 * The last page of adding a device: an animation while the cloud binds it, then the outcome.
 * States (BindingState codes): -1 binding, 2 added, 3 unknown device, 4 timed out, 8 bound by
 * another account, anything else a server error code.
 */
public class BindResultFragment extends Fragment implements View.OnClickListener {
    /**
     * Set once a success or failure is shown; setState ignores every state after that, so a late
     * timeout can't overwrite a success.
     */
    protected boolean isEnd;
    protected AnimationDrawable mConnAni;
    protected TextView tvTips;
    protected TextView tvFaq;
    private ImageView ivConn;
    private ImageView ivConnState;
    private TextView tvState;
    private Button btnComplete;
    /**
     * May be null; then the other account's name comes only from setState's argument, and
     * rebinding is never offered.
     */
    private BinderContext aContext;
    private boolean supportForceBinding;
    /**
     * True only after state 2; onClick uses it to choose between going back to the device list and
     * closing so the user can try again.
     */
    private boolean succeeded;

    public static BindResultFragment newInstance() {
        return new BindResultFragment();
    }

    public void setaContext(BinderContext aContext) {
        this.aContext = aContext;
    }

    /** Whether a device bound by another account may be taken over (bound again). */
    public void setSupportFoceBinding(boolean support) {
        this.supportForceBinding = support;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_result, container, false);
        ivConn = view.findViewById(R.id.iv_conn);
        ivConnState = view.findViewById(R.id.iv_conn_state);
        tvState = view.findViewById(R.id.tv_bind_state);
        tvTips = view.findViewById(R.id.tv_bind_tips);
        tvFaq = view.findViewById(R.id.tv_bind_faq);
        btnComplete = view.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        tvFaq.setOnClickListener(v -> startActivity(new Intent(getActivity(), WebViewActivity.class)
                .putExtra("load_from_cache", true)
                .putExtra("web_url", HtmlUrlGetter.getHelpPageUrlOpenFolder(getContext(), "#sf"))));
        // The model comes from the host activity; on any other host the layout's own icon and tips
        // stay.
        DevType devType = getActivity() instanceof BindDeviceActivity ? ((BindDeviceActivity) getActivity()).devType : null;
        if (devType != null) {
            // 0 means the model has no icon of its own, so the layout's icon is kept.
            if (devType.getBindResultIcon() != 0) ivConnState.setImageResource(devType.getBindResultIcon());
            tvTips.setText(devType.bindResultTips);
        }
        setStateTextViewText(R.string.DEVICE_CONNECTING);
        Drawable drawable = ivConn.getDrawable();
        // The connecting picture animates only when the layout gives it an AnimationDrawable;
        // otherwise mConnAni stays null and stopAnimation does nothing.
        if (drawable instanceof AnimationDrawable) {
            mConnAni = (AnimationDrawable) drawable;
            mConnAni.start();
        }
        return view;
    }

    public boolean getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /** Shows a binding state; cidOrAccount is the device (or, for 8, the other account). */
    public void setState(final int state, final String cidOrAccount) {
        // Checked here so nothing is posted once the view is gone or the page has ended. It is
        // checked again inside the runnable because the view can be destroyed, or another state
        // can end the page, before the runnable runs.
        if (getView() == null || isEnd) return;
        getView().post(() -> {
            if (getView() == null || isEnd) return;
            switch (state) {
                case -1:
                    setStateTextViewText(R.string.DEVICE_CONNECTING);
                    break;
                case 2:
                    succeeded = true;
                    stopAnimation();
                    setConnViewVisiblty(View.GONE);
                    setConnStateViewResours(R.drawable.addvideo_success);
                    setStateTextViewText(R.string.ADD_SUCC_1);
                    tvTips.setVisibility(View.GONE);
                    setCompleteBtnText(R.string.SAVE);
                    setCompleteBtnVisiblty(View.VISIBLE);
                    setIsEnd(true);
                    break;
                case 8:
                    // The cached account, when it is a String, wins over the argument, so the
                    // dialog names the other account rather than the device.
                    Object account = aContext == null ? null : aContext.getCache(AContext.KEY_CACHE_ALREADY_BIND_ACCOUNT);
                    // This case does not set isEnd, so later states still arrive while the dialog
                    // is up, until one of its buttons calls fail.
                    boundByOther(account instanceof String ? (String) account : cidOrAccount);
                    break;
                case 4:
                    // A timeout reads as a retry prompt while logged in, and as a network problem
                    // otherwise.
                    fail(MyService.getIsLogin() ? getString(R.string.TIMEOUT_TRY_AGIN) : getString(R.string.NO_NERWORK_CHEAKDEVICE));
                    break;
                case 3:
                    fail(getString(R.string.bind_device_unknown));
                    break;
                default:
                    // The reason texts are indexed by code plus one. Code 5 with 10 texts appends
                    // texts[6] on a new line. Code 9 with 10 texts, or any negative code other
                    // than -1, gives plain ADD_FAILED.
                    String[] texts = PlayerMsgpackMsg.getInstance().updateArrays();
                    String reason = state >= 0 && state + 1 < texts.length ? "\n" + texts[state + 1] : "";
                    fail(getString(R.string.ADD_FAILED) + reason);
                    break;
            }
        });
    }

    /**
     * Ends the page as a failure: hides the animation, shows the failed icon, the text and the FAQ
     * link, and makes the button Try again. Because succeeded stays false, that button's click
     * closes the activity.
     */
    private void fail(String text) {
        stopAnimation();
        setConnViewVisiblty(View.GONE);
        setConnStateViewResours(R.drawable.addvideo_failed);
        setBindFailState(text);
        tvTips.setVisibility(View.GONE);
        tvFaq.setVisibility(View.VISIBLE);
        setCompleteBtnText(R.string.TRY_AGAIN);
        setCompleteBtnVisiblty(View.VISIBLE);
        setIsEnd(true);
    }

    /** The device belongs to another account: take it over when allowed, else give up. */
    private void boundByOther(String account) {
        final NotifyDialog dialog = new NotifyDialog(getActivity());
        // Not cancelable, so the user must press a button; back or an outside tap can't close the
        // dialog and leave the page undecided.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        String msg = getString(R.string.OUTDOOR_CHOOSE_OTHER_CONNECTED, account == null ? "" : account);
        // Rebinding is offered only when it is allowed and a session exists to hand the action to;
        // otherwise a single OK button ends in failure.
        if (supportForceBinding && aContext != null) {
            dialog.setButtonText(R.string.REBIND, R.string.CANCEL);
            dialog.show(msg, v -> {
                dialog.dismiss();
                // No fail here: the page keeps its connecting look and waits for the states that
                // follow the takeover.
                IBindState state = aContext.getCurrentState();
                if (state != null) state.startAction(1); // 1: bind again, taking the device over
            }, v -> {
                dialog.dismiss();
                fail(msg);
            });
        } else {
            dialog.hideNegButton();
            dialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
            dialog.show(msg, v -> {
                dialog.dismiss();
                fail(msg);
            }, null);
        }
    }

    /**
     * These setters do nothing until onCreateView has found the views.
     */
    protected void setStateTextViewText(int resId) {
        if (tvState != null) tvState.setText(resId);
    }

    protected void setBindFailState(int resId) {
        setBindFailState(getString(resId));
    }

    protected void setBindFailState(String text) {
        if (tvState != null) tvState.setText(text);
    }

    protected void setCompleteBtnVisiblty(int visibility) {
        if (btnComplete != null) btnComplete.setVisibility(visibility);
    }

    protected void setCompleteBtnText(int resId) {
        if (btnComplete != null) btnComplete.setText(resId);
    }

    protected void stopAnimation() {
        if (mConnAni != null && mConnAni.isRunning()) mConnAni.stop();
    }

    protected void setConnViewResourse(int resId) {
        if (ivConn != null) ivConn.setImageResource(resId);
    }

    protected void setConnViewVisiblty(int visibility) {
        if (ivConn != null) ivConn.setVisibility(visibility);
    }

    protected void setConnStateViewResours(int resId) {
        if (ivConnState != null) ivConnState.setImageResource(resId);
    }

    /** Added: back to the device list. Failed: back to where adding started, to try again. */
    @Override
    public void onClick(View v) {
        // Only the complete button is handled, and nothing happens once the fragment has left its
        // activity.
        if (v.getId() != R.id.btn_complete || getActivity() == null) return;
        if (succeeded) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            // CLEAR_TOP brings an existing MyVideos to the front and closes the activities above
            // it in the task.
            startActivity(new Intent(getContext(), MyVideos.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the looping animation together with the view; the fragment and mConnAni can
        // outlive the view.
        stopAnimation();
    }
}
