/*
 * Shows a device's SD card usage as a pie chart with used and free text, and lets the user ask the
 * device to format the card. onStart registers a connectivity receiver, shows a progress dialog
 * and schedules a device-info request through the single handler; handleMsg takes msgpack replies
 * (1067 for card status, 119 for the format result) and passes display work to that handler. The
 * same handler runs both two-minute timeouts and the delayed button refresh. onStop drops every
 * pending handler message and unregisters the receiver, so each onStart registers a fresh one. A
 * format request stores a per-cid in-progress flag and start time in preferences, which the reply
 * or the timeout clears.
 */
package com.talririo.smartcall.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.engine.RequestMessage;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgCidSdcardFormat;
import com.talririo.smartcall.entity.msg.MsgStatusSdcardToClient;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSdcardFormatRsp;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class SdCardInfoActivity extends BaseActivity {
    private TextView tvUsed, tvFree;
    private PieChartView pieChart;
    private PieChartData pieChartData;
    private ProgressBar progressBar;
    private NotifyDialog dialog;
    /**
     * Reused slice list, cleared and refilled on each redraw; it always holds two slices, the used
     * share first and the free share second.
     */
    private ArrayList<SliceValue> values = new ArrayList<>();
    /**
     * Latest card status from the device; it is null until a 1067 reply arrives, and a successful
     * format sets its used field to 0 before redrawing.
     */
    private MsgStatusSdcardToClient msgStatusSdcardToClient;
    private MsgCidData mData;
    private SimpleBroadcast simpleBroadcast;
    /**
     * 2 * 60 * 1000 = 120000 ms, shared by the format-reply timeout and the status-reply timeout.
     */
    private static final long TIME_DELAY = 2 * 60 * 1000;

    private static final int MSG_SDCARD_INFO_REQ = 0;
    private static final int MSG_SDCARD_INFO_RSP = 1;
    private static final int MSG_SDCARD_TIME_OUT = 2;
    private static final int MSG_GET_SDCARD_INFO_TIME_OUT = 3;//get sd info rsp time out.
    private static final int MSG_UPDATE_BTN_STATE = 4;//update btn's state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard_info);
        setTitle(R.string.SETTING_SD);
        // A cid unknown to JFGDevices (a device just removed) closes the screen.
        String cid = getIntent().getStringExtra("CIDINFO");
        mData = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        if (mData == null) {
            finish();
            return;
        }
        tvUsed = (TextView) findViewById(R.id.tv_used);
        tvFree = (TextView) findViewById(R.id.tv_free);
        progressBar = (ProgressBar) findViewById(R.id.init_sdcard_loading);
        pieChart = (PieChartView) findViewById(R.id.pcv_sdcard);
        initPicChart();
        btnSwipeSD = findViewById(R.id.lLayout_format_sd);
        btnSwipeSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        // The tip view stays visible only for devices whose os field equals 4.
        if (mData.os != 4) {
            findViewById(R.id.tv_simple_tips).setVisibility(View.GONE);
        }
        // Type 0 is treated as no network and disables the format button; the receiver rechecks
        // this after each connectivity change.
        int state = NetUtils.getJfgNetType(getApplicationContext());
        btnSwipeSD.setEnabled(state != 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerNetState();
        // The status timeout is only scheduled when a network is present; a 1067 or 119 reply
        // cancels it through removeCallbacksAndMessages.
        if (NetUtils.getJfgNetType(this) != 0) {
            mProgressDialog.showDialog(getString(R.string.getting));
            handler.sendEmptyMessageDelayed(MSG_GET_SDCARD_INFO_TIME_OUT, TIME_DELAY);
        }
        if (mData != null && !TextUtils.isEmpty(mData.cid)) {
            // Removing before sending keeps at most one pending request when onStart and the
            // receiver both schedule one within 200 ms.
            handler.removeMessages(MSG_SDCARD_INFO_REQ);
            handler.sendEmptyMessageDelayed(MSG_SDCARD_INFO_REQ, 200);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null clears every pending message and posted runnable, including a format
        // timeout not yet fired, so nothing touches views after stop.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (simpleBroadcast != null) unregisterReceiver(simpleBroadcast);
    }

    private void registerNetState() {
        simpleBroadcast = new SimpleBroadcast();
        try {
            // A registration failure is swallowed, which leaves the screen without network-driven
            // refreshes.
            registerReceiver(simpleBroadcast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ignored) {
        }
    }

    private void showDialog() {
        // One dialog instance is reused, and an already showing dialog returns early so a double
        // tap does not stack confirmations.
        if (dialog == null) dialog = new NotifyDialog(this);
        if (dialog.isShowing()) return;
        dialog.setButtonText(R.string.CANCEL, R.string.CARRY_ON);
        dialog.setNegRedTheme(0, getResources().getColor(R.color.mycount_not_set));
        dialog.show(R.string.Clear_SDCARD_tips, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Net values 0 and -3 both get the device-offline toast, and no format
                        // request is sent.
                        if (mData.net == 0 || mData.net == -3) {
                            ToastUtil.showFailToast(SdCardInfoActivity.this, getString(R.string.RET_EUNONLINE_CID));
                            return;
                        }
                        if (!MyApp.getIsLogin()) {
                            dismissProgressDialog();
                            // The toast prefixes the app's current message id in the form "(-id)".
                            ToastUtil.showFailToast(SdCardInfoActivity.this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
                            return;
                        }
                        // The button stays disabled and the spinner visible until the 119 reply or
                        // the format timeout re-enables them.
                        btnSwipeSD.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        MsgCidSdcardFormat formatMsg = new MsgCidSdcardFormat(mData.cid);
                        MyApp.wsRequest(formatMsg.toBytes());
                        SLog.i("send MsgCidSdcardFormat msg-->" + formatMsg.toString());
                        handler.sendEmptyMessageDelayed(MSG_SDCARD_TIME_OUT, TIME_DELAY);
                        // wipeState 0 marks a format awaiting its reply; both timeout cases show
                        // the failure toast only in this state.
                        wipeState = 0;
                        // The flag and start time are keyed by cid, so other screens can tell that
                        // this device's format is still pending.
                        PreferenceUtil.setWipeSdcardState(getApplicationContext(), mData.cid, true);
                        PreferenceUtil.setWipeSdcardTime(getApplicationContext(), mData.cid, System.currentTimeMillis());
                    }
                });
        dialog.show();
    }

    /**
     * Builds a placeholder ring: slices 0.99 and 0 in the same light colour draw a uniform circle,
     * with "0.00GB" as the capacity text until real status arrives.
     */
    private void initPicChart() {
        pieChartData = new PieChartData();
        pieChartData.setHasCenterCircle(true);
        pieChartData.setCenterCircleScale(0.6f);
        pieChartData.setCenterText1(getString(R.string.SDCARD_TotalCapacity));
        pieChartData.setCenterText1Color(0xff666666);
        pieChartData.setCenterText1FontSize(15);
        pieChartData.setCenterText2("0.00GB");
        pieChartData.setCenterText2Color(0xff333333);
        pieChartData.setCenterText2FontSize(15);
        pieChartData.setSlicesSpacing(0);
        pieChart.setChartRotationEnabled(false);
        pieChart.setValueTouchEnabled(false);
        pieChart.setAlpha(0.9f);
        if (values != null) values.clear();
        values.add(new SliceValue(0.99f, 0xffBBDEFB));
        values.add(new SliceValue(0, 0xffBBDEFB));
        pieChartData.setValues(values);
        pieChart.setPieChartData(pieChartData);
    }

    @Override
    public void handleMsg(int msgId, Object object) {
        // msgId is used as an ordinal index into the MSG_TO_UI enum values.
        switch (CallMessageCallBack.MSG_TO_UI.values()[msgId]) {
            case MSGPACK_MESSAGE:
                MsgpackMsg.MsgHeader msgHeader = (MsgpackMsg.MsgHeader) object;
                switch (msgHeader.msgId) {
                    // Format reply: wipeState 1 stops later timeouts from toasting, and clearing
                    // the handler cancels both timeouts and any pending info request.
                    case 119:
                        wipeState = 1;
                        handler.removeCallbacksAndMessages(null);
                        final MsgCidSdcardFormatRsp msg = (MsgCidSdcardFormatRsp) object;
                        int sdcard = msg.sdcard;
                        int retCode = msg.err;
                        String caller = msg.caller;
                        // Preferences and mData change only when the reply comes from this
                        // screen's device; otherwise the earlier mData.err decides the branch
                        // below.
                        if (caller.equals(mData.cid)) {
                            PreferenceUtil.setWipeSdcardState(getApplicationContext(), caller, false);
                            PreferenceUtil.setWipeSdcardTime(getApplicationContext(), caller, 0);
                            mData.sdcard = sdcard;
                            mData.err = retCode;
                        }
                        // Posting runs the view updates on the looper thread the handler was built
                        // on, which is the thread that created the activity.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btnSwipeSD.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        // On success, used is set to 0 and MSG_SDCARD_INFO_RSP redraws the chart,
                        // which then also swaps the button to SimpleClick.
                        if (mData.err == 0) {
                            //格式化sd卡成功
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    btnSwipeSD.setEnabled(true);
                                    ToastUtil.showSuccessToast(SdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips3));
                                    if (msgStatusSdcardToClient != null) {
                                        msgStatusSdcardToClient.used = 0;
                                    }
                                    handler.sendEmptyMessage(MSG_SDCARD_INFO_RSP);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    btnSwipeSD.setEnabled(true);
                                    ToastUtil.showFailToast(SdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips4));
                                }
                            });
                        }
                        break;
                    case 1067:
                        // Status reply: pending timeouts and requests are cancelled before the new
                        // status is stored and drawn.
                        handler.removeCallbacksAndMessages(null);
                        msgStatusSdcardToClient = (MsgStatusSdcardToClient) object;
                        handler.sendEmptyMessage(MSG_SDCARD_INFO_RSP);
                        break;
                }
                break;
            default:
                break;
        }
    }

    private View btnSwipeSD;
    /**
     * -1 before any format, 0 while a format request awaits its reply, 1 once the 119 reply has
     * arrived.
     */
    private int wipeState = -1;//0.request
    /**
     * Handler created without a Looper argument, so it binds to the thread that builds the
     * activity; every UI step funnels through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SDCARD_INFO_REQ:
                    // The reply to this request arrives in handleMsg as msgpack id 1067.
                    MyApp.wsRequest(RequestMessage.getDeviceInfo(mData.cid).toBytes());
                    break;

                case MSG_SDCARD_INFO_RSP:
                    dismissProgressDialog();
                    Log.d("", msgStatusSdcardToClient + "");
                    // With no status yet, storage defaults to 99 and used to 0, so the text shows
                    // 0.00GB used.
                    long storage = (msgStatusSdcardToClient == null) ? 99 : msgStatusSdcardToClient.storage;
                    long used = (msgStatusSdcardToClient == null) ? 0 : msgStatusSdcardToClient.used;
                    // Values are divided as floats and formatted with two decimals, e.g. 1.5
                    // becomes "1.50GB".
                    tvUsed.setText((new DecimalFormat("#0.00")).format((used * 1.0f / Utils.getGBUnit())) + "GB");
                    tvFree.setText((new DecimalFormat("#0.00")).format(((storage * 1.0f - used) / Utils.getGBUnit())) + "GB");
                    pieChartData.setCenterText2((new DecimalFormat("#0.00")).format(storage * 1.0f / Utils.getGBUnit()) + "GB");
                    if (values != null) values.clear();
                    // Zero used or zero storage falls back to the placeholder slices, which also
                    // avoids dividing by a zero storage.
                    if ((msgStatusSdcardToClient == null) || (used == 0 || storage == 0)) {
                        values.add(new SliceValue(0.99f, 0xffBBDEFB));
                        values.add(new SliceValue(0f, 0xffBBDEFB));
                    } else {
                        // Example: used 2 and storage 8 give a dark slice of 0.25 and a light
                        // slice of 0.75.
                        values.add(new SliceValue(used * 1.0f / storage, 0xff42A5F5));
                        values.add(new SliceValue((storage * 1.0f - used) / storage, 0xffBBDEFB));
                    }
                    pieChartData.setValues(values);
                    pieChart.setPieChartData(pieChartData);
                    // Once used is 0, taps no longer open the format dialog for the rest of this
                    // activity instance; SimpleClick only shows a toast.
                    if (used == 0) btnSwipeSD.setOnClickListener(new SimpleClick());
                    break;
                // Format timeout: restores the button and spinner and clears the stored flag and
                // time for this cid.
                case MSG_SDCARD_TIME_OUT://request sd wipe failed
                    dismissProgressDialog();
                    progressBar.setVisibility(View.INVISIBLE);
                    findViewById(R.id.lLayout_format_sd).setEnabled(true);
                    PreferenceUtil.setWipeSdcardTime(getApplicationContext(), mData.cid, 0);
                    PreferenceUtil.setWipeSdcardState(getApplicationContext(), mData.cid, false);
                    if (wipeState == 0) {
                        ToastUtil.showFailToast(SdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips5));
                    }
                    break;
                // Status timeout: closes the progress dialog, and toasts only while a format is
                // still pending.
                case MSG_GET_SDCARD_INFO_TIME_OUT://request sd card status time out
                    dismissProgressDialog();
                    if (wipeState == 0) {
                        ToastUtil.showFailToast(SdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips5));
                    }
                    break;
                // Runs 2 s after a connectivity change so the network type has settled before the
                // button is enabled or disabled.
                case MSG_UPDATE_BTN_STATE:
                    int state = NetUtils.getJfgNetType(getApplicationContext());
                    btnSwipeSD.setEnabled(state != 0);
                    SLog.d("state: " + state);
                    break;
            }
            return true;
        }
    });

    /**
     * Replaces the format action once the card shows no usage: it shows the no-network toast when
     * the type is 0 and otherwise the same text as a successful format.
     */
    private class SimpleClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int net = NetUtils.getJfgNetType(getApplicationContext());
                    if (net == 0) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.GLOBAL_NO_NETWORK));
                        return;
                    }
                    ToastUtil.showToast(SdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips3));
                }
            });

        }
    }

    /**
     * On each connectivity change it reschedules the info request only when connected, and always
     * reschedules the button refresh; removing first merges bursts of broadcasts into one message
     * each.
     */
    private class SimpleBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtils.getJfgNetType(context) != 0) {
                handler.removeMessages(MSG_SDCARD_INFO_REQ);
                handler.sendEmptyMessageDelayed(MSG_SDCARD_INFO_REQ, 200);
            }
            handler.removeMessages(MSG_UPDATE_BTN_STATE);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_BTN_STATE, 2000);
        }
    }
}
