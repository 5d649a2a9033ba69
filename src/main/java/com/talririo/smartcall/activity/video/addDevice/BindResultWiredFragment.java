/*
 * Shows the outcome of binding a wired device and turns cloud bind replies into screen states.
 * onStart registers the fragment for engine callbacks, shows the connecting text, reads the bind
 * request from the arguments and schedules a fallback timeout. handleMsg maps each bind reply to a
 * state code and passes it to setState. setState applies only the first final result, on the
 * view's thread, guarded by the inherited isEnd flag. The complete button and the rebind dialog
 * both finish the host activity and reopen MyVideos.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.engine.CallbackManager;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.entity.msg.PlayerMsgpackMsg;
import com.talririo.smartcall.entity.msg.RspMsgHeader;
import com.talririo.smartcall.entity.msg.req.MsgBindCidReq;
import com.talririo.smartcall.entity.msg.rsp.BindingDevRsp;
import com.talririo.smartcall.listener.RequestCallback;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PostLogUtil;
import com.lordario.SLog;

public class BindResultWiredFragment extends BindResultFragment implements View.OnClickListener,
        RequestCallback {

    MsgBindCidReq binReq;
   Handler  handler;
    /**
     * Stores the request under the "bindReq" key, which onStart reads back with getArguments().
     */
    public static BindResultWiredFragment newInstance(MsgBindCidReq info) {
        BindResultWiredFragment fragment = new BindResultWiredFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bindReq", info);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static BindResultWiredFragment newInstance() {
        BindResultWiredFragment fragment = new BindResultWiredFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lets handleMsg receive cloud replies; onDestroy removes it with
        // delObserver.
        CallbackManager.getInstance().addObserver(this);
        setStateTextViewText(R.string.DEVICE_CONNECTING);
        this.binReq = (MsgBindCidReq) getArguments().getSerializable("bindReq");
        if(getActivity() instanceof BindDeviceActivity) {
            ((BindDeviceActivity) getActivity()).setTitle(R.string.DEVICES_TITLE_4);
        }

        // After 3 * 60 * 1000 = 180000 ms (three minutes) this reports state 4, the timeout
        // branch. It does nothing if a final result has already set isEnd, or if the fragment is
        // no longer resumed at that moment.
        handler  = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(4, "");

            }
        }, (3* 60 * 1000));


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().delObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The animation is stopped and its reference dropped when the fragment leaves its
        // activity.
        if (mConnAni != null && mConnAni.isRunning()) {
            mConnAni.stop();
            mConnAni = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clears the cached cloud token and returns RESULT_OK to the caller before finishing.
        // MyVideos is then started with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance comes to
        // the front and the activities above it are closed.
        if (v.getId() == R.id.btn_complete) {
            SLog.i("--绑定--Wired绑定设备成功！");
            Oss.get().cloudToken=null;
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();

            startActivity(new Intent(getContext(), MyVideos.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        }
    }

    @Override
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }
    @Override
    public boolean getIsEnd() {
        return this.isEnd;
    }

    @Override
    public void setState(final int state, final String account) {
        SLog.i("--绑定-- Wired绑定结果result" + state);
        // A state that arrives while the view is gone or the fragment is not resumed is dropped,
        // not queued. Once a branch sets isEnd, later calls return here. For example, a success
        // followed by the three-minute timer leaves the success screen in place.
        if (getView() != null && isResumed() == true) {
            if(isEnd)return;
            // Read only while the fragment is shown (a detached one has no resources); only the
            // timeout branch uses it, taking element 10.
            final int[] optionArr = getResources().getIntArray(R.array.feedback_id);
            // Posting runs the view changes on the view's message queue, so setState may be called
            // from any thread.
            getView().post(new Runnable() {
                @Override
                public void run() {

                    switch (state) {

                        //绑定成功了
                        case 2:
                            setCompleteBtnVisiblty(View.VISIBLE);
                            stopAnimation();
                            setConnViewResourse(R.drawable.part6);
                            setConnStateViewResours(R.drawable.addvideo_success);
                            setStateTextViewText(R.string.ADD_SUCC_1);
                            setCompleteBtnText(R.string.SAVE);
                            setConnViewVisiblty(View.GONE);
                            tvTips.setVisibility(View.GONE);
                            // Marking the flow ended makes the pending timeout and any later
                            // replies no-ops.
                            setIsEnd(true);
                            break;
                            //绑定的cid，被别的账号绑定。
                        case 8:
                            // The account comes from BindingDevRsp.account in handleMsg; isEnd is
                            // left unset here.
                            dealReBind(account);
                            break;
                        //绑定超时
                        case 4:

                            setCompleteBtnVisiblty(View.VISIBLE);
                            setConnStateViewResours(R.drawable.addvideo_failed);
                            setCompleteBtnText(R.string.TRY_AGAIN);
                            setIsEnd(true);
                                stopAnimation();
                            tvTips.setVisibility(View.GONE);
                            tvFaq.setVisibility(View.VISIBLE);
                            setConnViewVisiblty(View.GONE);
                            // The failure text depends on whether the phone's own login succeeded:
                            // a not-logged-in phone gets the network and device hint, otherwise
                            // the plain timeout hint.
                            if(!MyService.getIsLogin()) {//手机没登录成功，导致绑定失败
                                setBindFailState(R.string.NO_NERWORK_CHEAKDEVICE);
                                SLog.i("手机没登录成功，导致绑定失败，我保留下来了．");
                            }else{
                                SLog.i("绑定超时了");
                                setBindFailState(R.string.TIMEOUT_TRY_AGIN);
                            }
                            PostLogUtil.postLog(getContext(), "绑定超时", optionArr[10]);
                            break;

                        // 其他原因的绑定失败
                        default:

                            // The state code is shifted by one to index the message array. For
                            // example, state 3 (from ret 200 or 9) reads strings[4]. A negative or
                            // too-large code logs and returns with no UI change and isEnd still
                            // false, so the timeout can still fire later.
                            String[] strings = PlayerMsgpackMsg.getInstance().updateArrays();
                            if (state < 0 || state + 1 >= strings.length) {

                                SLog.d("state is out of index of bounds");
                                return;
                            }
                            // The failure text is the generic "add failed" line, a newline, then
                            // the per-code message.
                            String errorStr = getResources().getString(R.string.ADD_FAILED) + "\n" + strings[state + 1];

                                setCompleteBtnVisiblty(View.VISIBLE);
                                stopAnimation();
                                setConnStateViewResours(R.drawable.addvideo_failed);
                                setBindFailState(errorStr);
                                setConnViewVisiblty(View.GONE);
                                tvTips.setVisibility(View.GONE);
                                tvFaq.setVisibility(View.VISIBLE);

                            setCompleteBtnText(R.string.TRY_AGAIN);
                            setIsEnd(true);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds a dialog the user cannot dismiss by touching outside or pressing back, with only the
     * positive button shown. Its click closes the dialog, finishes the host activity if still
     * attached, and opens MyVideos over a cleared stack.
     */
    private void dealReBind(String account) {
        final NotifyDialog dialog = new NotifyDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.hideNegButton();
        dialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
        dialog.show(getString(R.string.OUTDOOR_CHOOSE_OTHER_CONNECTED, account), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();

                }
                startActivity(new Intent(getContext(), MyVideos.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }, null);
    }




    /**
     * Only message type 4 with msgId 1017 is handled, and it relies on that message being a
     * BindingDevRsp. The ret field maps as follows: 0 gives success (2), 8 gives already bound to
     * another account (8), 200 or 9 give state 3, which falls to the text-based default branch.
     * Any other ret value shows the timeout screen (4).
     */
    @Override
    public void handleMsg(int i, Object o) {

        //云信息返回，解析一下看结果
        if (i == 4) {


            RspMsgHeader head = (RspMsgHeader) o;
            if (head.msgId == 1017) {
                BindingDevRsp msg = (BindingDevRsp)o;

                if (msg.ret == 0) {
                    setState(2, msg.cid);
                } else if (msg.ret == 8) {
                    setState(8, msg.account);
                } else if (msg.ret == 200 || msg.ret == 9) {
                    setState(3, msg.cid);
                } else {
                    setState(4, msg.cid);
                }
            }

        }

    }
}
