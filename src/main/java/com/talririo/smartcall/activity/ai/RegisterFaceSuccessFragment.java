/*
 * Shows the outcome of a face registration for one or more devices, keyed by cid, while it waits
 * for push replies. onCreateView reads the cid and type arguments, subscribes to AppMsgManager,
 * fills the pending cid list and schedules one timeout. handleMsgpackNotification counts 15011
 * replies, drops each replying cid from the pending list and appends a line per device to the
 * shared result text. It shows progress until the expected number of replies arrives or the
 * timeout has run, then shows a final state. The timeout task adds a line for every cid still
 * pending.
 */
package com.talririo.smartcall.activity.ai;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.msg.RegisterFacePush;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFaceSuccessFragment extends Fragment implements AppMsgManager.MsgpackNotificationListener {

    TextView registerState;
    ProgressBar mProgessbar;
    TextView continueRegister;
    TextView finishTv;

    private String TAG = "RegisterFaceSuccessFragment";
    String registerType = "";
    String cid = "";

    /**
     * Timeout per device in milliseconds; a list of three cids gives a single timer of 45000 ms.
     */
    private long TIME_OUT = 1000 * 15;
    /**
     * registerCount is the number of replies expected; rspCount counts every 15011 reply received,
     * including repeats or cids that were never listed.
     */
    private int registerCount = 0;
    private int rspCount = 0;
    /**
     * Set only by the timeout path; after that, every later reply in multi mode goes straight to a
     * final state.
     */
    private boolean timedOut = false;

    String STATE_TIME_OUT = "time_out";
    String STATE_REGISTERING = "state_registering";
    String STATE_SUCCESS = "state_success";
    String STATE_FAIL = "state_fail";
    /**
     * Shared by the reply handler and the timeout task, so result lines from both end up in one
     * text; created in onCreateView before the timer is scheduled.
     */
    StringBuilder result;

    /**
     * Cids still waiting for a reply; replies remove their cid, so the timeout reports only the
     * ones left.
     */
    List<String> cidList = new ArrayList<>();
    // Marks every device that has not replied yet as timed out
    TimerTask timeTask = new TimerTask() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The Timer runs on its own thread, so view changes are posted to the UI thread; the
            // task does nothing once the fragment has no activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        if(cidList.size()>0){
                            for(int i =0;i<cidList.size();i++){
                                result.append( getString(R.string.register_timeout, cidList.get(i))).append("\n");
                            }
                        }
                        updateState(STATE_TIME_OUT, result.toString());
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_face_success, container, false);
        result = new StringBuilder("");
        AppMsgManager.getInstance().addListener(this);
        registerState = (TextView) view.findViewById(R.id.register_success);
        mProgessbar = (ProgressBar) view.findViewById(R.id.progress);
        continueRegister = (TextView) view.findViewById(R.id.continue_register);
        finishTv = (TextView) view.findViewById(R.id.finish);
        view.findViewById(R.id.finish).setOnClickListener(v -> {
            // Passes the activity's own intent back with REGISTER_SUCCESS set to true.
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent().putExtra("REGISTER_SUCCESS", true));
            getActivity().finish();
        });
        view.findViewById(R.id.continue_register).setOnClickListener(v -> {
            if (callback != null)
                callback.onRestore();
            if (getActivity() instanceof RegisterFaceActivity)
                ((RegisterFaceActivity) getActivity()).setHasRegisterSuc();
            // Pops this fragment; in multi_register mode the host activity is finished as well.
            getFragmentManager().popBackStack();
            if(registerType.equals("multi_register")){
                getActivity().finish();
            }
        });
        // Arguments come from newInstance; cid must be non-null, since isEmpty and contains are
        // called on it.
        registerType = getArguments().getString("type");
        cid = getArguments().getString("cid");
        Timer timer = new Timer();

        // A multi_register cid with no comma is treated as a single device with its own timer.
        if ("multi_register".equals(registerType) && !cid.isEmpty()) {
            if (cid.contains(",")) {
                String[] cids = cid.split(",");
                for(int i =0;i<cids.length;i++){
                    cidList.add(cids[i]);
                }
                registerCount = cids.length;
                // Example: "a,b,c" gives cidList [a, b, c], registerCount 3 and a timeout after
                // 45000 ms.
                timer.schedule(timeTask, TIME_OUT * cids.length);
            } else {
                cidList.add(cid);
                registerCount = 1;
                timer.schedule(timeTask, TIME_OUT);
            }
        } else {
            cidList.add(cid);
            registerCount = 1;
            timer.schedule(timeTask, TIME_OUT);
        }
        return view;
    }


    /**
     * Success, fail and timeout all hide the progress bar and show both buttons; only timeout also
     * cancels the task and sets timedOut, while registering shows progress and hides the buttons.
     */
    private void updateState(String state, String txt) {
        if (STATE_SUCCESS.equals(state)) {
            registerState.setText(txt);
            mProgessbar.setVisibility(View.GONE);
            continueRegister.setVisibility(View.VISIBLE);
            finishTv.setVisibility(View.VISIBLE);
        } else if (STATE_FAIL.equals(state)) {
            registerState.setText(txt);
            mProgessbar.setVisibility(View.GONE);
            continueRegister.setVisibility(View.VISIBLE);
            finishTv.setVisibility(View.VISIBLE);
        } else if (STATE_TIME_OUT.equals(state)) {
            registerState.setText(txt);
            mProgessbar.setVisibility(View.GONE);
            continueRegister.setVisibility(View.VISIBLE);
            finishTv.setVisibility(View.VISIBLE);
            timeTask.cancel();
            timedOut = true;
        } else if (STATE_REGISTERING.equals(state)) {
            registerState.setText(txt);
            mProgessbar.setVisibility(View.VISIBLE);
            continueRegister.setVisibility(View.GONE);
            finishTv.setVisibility(View.GONE);
        }
    }


    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        // Only push id 15011 is handled; other notifications are ignored.
        if (notification.msgId() == 15011) {
            Log.i(TAG, "MID_REGISTER_FACE_PUSH 注册人脸收到15011回复 ");
            rspCount++;
            RegisterFacePush resp = (RegisterFacePush) notification.getNotification();
            // Removal is by value, so a reply for an unlisted cid leaves the list unchanged but
            // still raises rspCount.
            cidList.remove(resp.getCid());
            if (resp.getResult() == 0) {  //成功
                // Single mode ends on the first reply; any type other than single_register takes
                // the counting path below.
                if ("single_register".equals(registerType)) {
                    updateState(STATE_SUCCESS, getString(R.string.register_ok, resp.getCid()));
                    timeTask.cancel();
                } else {
                    result.append(getString(R.string.register_ok, resp.getCid())).append("\n");
                    // With registerCount 3, the first two replies show progress with the text so
                    // far, and the third shows the final state, chosen by that last reply's result
                    // alone.
                    if (rspCount < registerCount && !timedOut) {
                        updateState(STATE_REGISTERING, result.toString());
                    } else {
                        updateState(STATE_SUCCESS, result.toString());
                        timeTask.cancel();
                    }
                }
                // Records a new registration for this cid only when the result is 0.
                PreferenceUtil.setHasNewRegister(getContext(),resp.getCid(),true);
            } else {
                if("single_register".equals(registerType)){
                    updateState(STATE_FAIL, getString(R.string.register_fail, resp.getCid()));
                    timeTask.cancel();
                }else{
                    result.append(getString(R.string.register_fail, resp.getCid())).append("\n");
                    if (rspCount < registerCount && !timedOut) {
                        updateState(STATE_REGISTERING, result.toString());
                    } else {
                        updateState(STATE_FAIL, result.toString());
                        timeTask.cancel();
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // Stops push delivery once detached; a pending timer task then returns early because
        // getActivity is null.
        AppMsgManager.getInstance().removeListener(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Invoked from the continue button before the back stack is popped.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onRestore();
    }

    /**
     * cids may hold several comma-separated ids when type is multi_register.
     */
    public static RegisterFaceSuccessFragment newInstance(String cids, String type) {
        RegisterFaceSuccessFragment fragment = new RegisterFaceSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cids);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;

    }
}
