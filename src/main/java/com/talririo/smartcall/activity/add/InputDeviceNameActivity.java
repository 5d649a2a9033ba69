/*
 * Lets the user type a device serial, asks the server over the universal message channel which OS
 * that serial belongs to, and on a valid answer opens the next add-device page with the serial and
 * OS in the Intent. Each request takes three steps: subscribe to DP.MHeader events on RxBus, send
 * the packed serial, then post a 3-second timeout message. A matching reply cancels the timeout,
 * while the timeout disposes the subscription and shows a toast. Both request paths share the dis
 * and handler fields, so starting a new request first disposes any earlier subscription.
 */
package com.talririo.smartcall.activity.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.activity.video.addDevice.BindDeviceActivity;
import com.talririo.smartcall.activity.video.addDevice.ChooesConnectTypeActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.ToastUtil;
import com.lordario.SLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.List;

import org.msgpack.MessagePack;

public class InputDeviceNameActivity extends BaseActivity {

    /**
     * Message code for the 3000 ms request timeout that is posted after each send.
     */
    private static final int SEND_REQUEST_OVER_TIME = 11;
    EditText etAddDeviceInput;
    ImageView ivClearIcon;
    /**
     * On timeout it disposes the pending subscription, so a late reply can no longer navigate, and
     * then tells the user the request timed out.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEND_REQUEST_OVER_TIME) {
                if (dis != null && !dis.isDisposed()) {
                    dis.dispose();
                }
                ToastUtil.showToast(InputDeviceNameActivity.this, getString(R.string.Request_TimeOut));
            }

        }
    };
    private Disposable dis;
    private String random;
    /**
     * Set by onComplete and read again by toNextActivity when it builds the Intent.
     */
    private String inputCid;
    /**
     * OS value from the last accepted reply, stored here before toNextActivity reads it.
     */
    private int os;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MtaManager.trackCustomEvent(this, "Add_Device_Eenter_CID");
        setContentView(R.layout.add_device_input_name_activity);
        etAddDeviceInput = (EditText) findViewById(R.id.et_add_device_input);
        ivClearIcon = (ImageView) findViewById(R.id.iv_clear_icon);
        // Shows the clear icon only while the field holds text.
        etAddDeviceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivClearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.iv_clear_icon).setOnClickListener(v -> {
            etAddDeviceInput.setText("");

        });

        setTitle(R.string.ENTER_SN);

        // Save runs the lookup path that does not check whether the serial is already bound.
        setRightBtn(R.string.SAVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });

    }

    /**
     * Queries the device OS for the serial number, rejects serials that are already bound
     * and opens the matching bind page.
     *
     * @param inputCid
     */
    void considerBindActionWithSnCheck(String inputCid) {
        if (dis != null && !dis.isDisposed()) {
            dis.dispose();
        }
        // Subscribes before sending so a fast reply is not missed. This listener accepts any
        // DP.MHeader event without checking its message id.
        dis = RxBus.get().toObservable(DP.MHeader.class)
                .subscribe(new Consumer<DP.MHeader>() {
                    @Override
                    public void accept(DP.MHeader rec) throws Exception {

                        handler.removeCallbacksAndMessages(null);

                        // The reply is a MessagePack response whose rsp bytes hold one int, the OS
                        // for the serial; a value of 0 or -1 is rejected as an invalid serial.
                        UniversalMsg.Respone respone = MsgPackUtils.unpack(rec.source, UniversalMsg.Respone.class);
                        int os = new MessagePack().createBufferUnpacker(respone.rsp).readInt();
                        if (os == 0 || os == -1) {

                            ToastUtil.showToast(InputDeviceNameActivity.this, getString(R.string.ERROR_SN));
                            return;
                        } else {

                            // Walks every scene's device list and stops with a toast at the first
                            // entry whose cid equals the typed serial; null or empty lists are
                            // skipped.
                            List<MsgSceneData> devices = JFGDevices.getInstance().getDevs();

                            if (devices != null && devices.size() != 0) {
                                for (MsgSceneData device : devices) {

                                    List<MsgCidData> list = device.getCidDataCompat();

                                    if (list == null || list.size() == 0) {
                                        continue;
                                    }

                                    for (MsgCidData cidData : list) {

                                        if (inputCid.equals(cidData.cid)) {

                                            ToastUtil.showToast(InputDeviceNameActivity.this, getString(R.string.DEVICE_EXISTED));

                                            return;
                                        }
                                    }

                                }
                            }

                            SLog.d("查询到的os==》" + os);
                            // The bind type decides the page: DEV_CONNECT_TYPE_WIRE (1) opens the
                            // connect-type chooser, and any other value opens BindDeviceActivity.
                            int bindType = DeviceParamUtil.getBindingType(os);

                            Intent it = new Intent();
                            it.putExtra("DEV_BIND_TYPE", bindType);
                            it.putExtra("from", "scan");
                            it.putExtra("cid", inputCid);
                            it.putExtra("os", os);

                            it.putExtra("is_support_force_binding", false);

                            if (bindType == DevType.DEV_CONNECT_TYPE_WIRE) {

                                it.setClass(InputDeviceNameActivity.this, ChooesConnectTypeActivity.class);

                            } else {

                                it.setClass(InputDeviceNameActivity.this, BindDeviceActivity.class);

                            }

                            startActivity(it);

                            finish();
                        }

                    }
                });
        try {
            // If packing fails the error is only logged, but the timeout below is still posted, so
            // the user gets the timeout toast after 3 seconds.
            byte[] data = MsgPackUtils.pack(inputCid);
            DPManager.get().sendUniversalMsg("", 1, data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        addDisposable(dis);

        // Posted after the send; the wait ends either when a reply clears the handler or when this
        // message fires.
        handler.sendEmptyMessageDelayed(SEND_REQUEST_OVER_TIME, 3000);

    }

    private void onComplete() {


        // Trimmed so that input of only spaces counts as empty.
        inputCid = etAddDeviceInput.getText().toString().trim();

        if (TextUtils.isEmpty(inputCid)) {

            ToastUtil.showToast(this, getString(R.string.SN_CAN_NOT_EMPTY));

        } else {

            considerBindActionNoSnCheck(inputCid);

        }


    }

    private void considerBindActionNoSnCheck(String cid) {
        if (dis != null && !dis.isDisposed()) {
            dis.dispose();
        }
        dis = RxBus.get().toObservable(DP.MHeader.class)
                .subscribe(new Consumer<DP.MHeader>() {
                    @Override
                    public void accept(DP.MHeader rec) throws Exception {

                        // Only replies with message id 20261 count as the answer. Other DP.MHeader
                        // events leave both the subscription and the timeout running.
                        if (rec.mId != 20261) {
                            return;
                        }

                        // Clears every pending message on this handler, which here can only be the
                        // timeout.
                        handler.removeCallbacksAndMessages(null);

                        UniversalMsg.Respone respone = MsgPackUtils.unpack(rec.source, UniversalMsg.Respone.class);
                        int os = new MessagePack().createBufferUnpacker(respone.rsp).readInt();

                        Log.e("AAAAA", "accept: " + os);
                        if (os == 0
                                || os == -1) {

                            ToastUtil.showToast(InputDeviceNameActivity.this, getString(R.string.ERROR_SN));
                            // The subscription is not disposed here, so a later matching reply can
                            // still proceed, although the timeout has already been removed.
                            return;

                        } else {

                            SLog.d("查询到的os==》" + os);

                            // Stored in the field because toNextActivity reads this.os rather than
                            // taking a parameter.
                            InputDeviceNameActivity.this.os = os;
                            toNextActivity();
                        }


                    }
                });
        try {
            byte[] data = MsgPackUtils.pack(cid);
            DPManager.get().sendUniversalMsg("", 1, data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        addDisposable(dis);

        handler.sendEmptyMessageDelayed(SEND_REQUEST_OVER_TIME, 3000);
    }

    private void toNextActivity() {

        MtaManager.trackCustomEvent(this, "Add_Device_Scan_QR ");

        // The received value is mapped through getOSByPid and parsed back to an Integer without
        // throwing. This converted os then drives the bind type, wire support and the os extra.
        Integer os = com.talririo.smartcall.utils.StringUtils.parseIntNoThrow(DeviceParamUtil.getOSByPid(this.os));
        int bindType = DeviceParamUtil.getBindingType(os);
        Intent it = new Intent();
        // Starts from the first CameraSeries entry and replaces it with the last entry whose type
        // id equals bindType, so index 0 is used when nothing matches.
        CameraSeries series = new CameraSeries();
        DevType dev = series.getDevTypeByIndex(0);
        for (int i = 0; i < series.getDevTypeSize(); i++) if (series.getDevTypeByIndex(i).getTypeId() == bindType) dev = series.getDevTypeByIndex(i);

        // Gives 1 for wire support and 0 otherwise, matching DEV_CONNECT_TYPE_WIRE and
        // DEV_CONNECT_TYPE_WIFI, so the number is passed directly as the connect type; a value of
        // 1 also turns off force binding on dev.
        int supportWireBind = DeviceParamUtil.supportWireBind(os) ? 1 : 0;

        dev.setConnectType(supportWireBind);

        // setConnectType runs first, so dev already carries its mode when the series picks the
        // page and when dev is parcelled into the extra below.
        it.setClass(this, series.getNextPage(dev));

        it.putExtra("dev_serise", dev);
        it.putExtra("DEV_BIND_TYPE", supportWireBind);

        it.putExtra("is_support_force_binding", false);
        it.putExtra("from", "scan");
        it.putExtra("cid", inputCid);
        // Sent as a String here, while considerBindActionWithSnCheck sends os as an int extra.
        it.putExtra("os", String.valueOf(os));

        startActivity(it);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the field and raises the soft keyboard 300 ms after each resume.
        etAddDeviceInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                etAddDeviceInput.requestFocus();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etAddDeviceInput, 2);
            }
        }, 300);
    }

    /**
     * Makes the offline toast appear once per disconnection; connectServer re-arms it.
     */
    private boolean showNetErr = true;

    @Override
    public void disconnectServer() {
        super.disconnectServer();
        if (showNetErr) {
            showNetErr = false;
            ToastUtil.showToast(this, getString(R.string.OFFLINE_ERR_1));
        }
    }

    @Override
    public void connectServer() {
        super.connectServer();
        showNetErr = true;
    }
}
