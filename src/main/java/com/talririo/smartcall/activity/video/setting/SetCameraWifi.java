/*
 * onCreate prefills the SSID with the phone's current network and registers for UDP replies.
 * sendWifi checks the input, shows progress, sends through the shared ClientUDP and starts a
 * timeout. Whichever comes first, the matching set-Wi-Fi reply or the timeout, goes through
 * finishWaiting. Its waiting flag lets only the first of them count. onDestroy removes both the
 * timeout and the listener, so neither can reach a closed screen.
 */
package com.talririo.smartcall.activity.video.setting;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.activity.video.addDevice.SubmitWifiInfoFragment;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.listener.UDPMessageListener;
import com.talririo.smartcall.utils.ToastUtil;
import com.lordario.SLog;

import java.util.List;

/**
 * Moves a camera that is on the phone's LAN ("CIDINFO", found by a ping before) to another Wi-Fi:
 * the network name and password go to the camera as a set-Wi-Fi request over UDP; the camera's
 * answer (0 = accepted) closes the screen with RESULT_OK. No answer in 15 s counts as failed.
 */
public class SetCameraWifi extends BaseActivity implements UDPMessageListener {
    private static final long ANSWER_TIMEOUT = 15000;
    /**
     * Bound to the main looper, so both the timeout and the posted reply run finishWaiting on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MsgCidData dev;
    private EditText ssidEdit;
    private EditText pwdEdit;
    private WifiManager wifiManager;
    /**
     * True from the send until the first outcome; finishWaiting uses it to act only once per send.
     */
    private boolean waiting;

    /**
     * The timeout reports failure through the same path as a reply.
     */
    private final Runnable timeout = () -> finishWaiting(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_camera_wifi);
        setTitle(R.string.video_wifi_title);
        dev = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (dev == null) {
            finish();
            return;
        }
        ssidEdit = findViewById(R.id.et_wifi_ssid);
        pwdEdit = findViewById(R.id.et_wifi_pwd);
        wifiManager = NetUtils.getWifiManager(this);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Android reports "<unknown ssid>" when the name cannot be read; in that case the field is
        // left empty.
        if (info != null && info.getSSID() != null && !"<unknown ssid>".equals(info.getSSID())) {
            // Android wraps the SSID in double quotes, so they are removed before it is shown.
            ssidEdit.setText(NetUtils.removeDoubleQuotes(info.getSSID()));
        }
        findViewById(R.id.btn_set_wifi).setOnClickListener(v -> sendWifi());
        // Registered up front so a reply is not missed; onDestroy removes it.
        ClientUDP.getInstance().addUDPMsgListener(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        ClientUDP.getInstance().removeUDPMsgListener(this);
        super.onDestroy();
    }

    private void sendWifi() {
        // The SSID is trimmed but the password is not, since spaces can be part of it.
        String ssid = ssidEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showFailToast(this, getString(R.string.video_wifi_name_empty));
            return;
        }
        waiting = true;
        mProgressDialog.showDialog(getString(R.string.submiting));
        // Sets the target cid on the shared ClientUDP before toSendWifi.
        ClientUDP.getInstance().setCid(dev.cid);
        ClientUDP.getInstance().toSendWifi(securityOf(ssid, pwd), ssid, pwd);
        handler.postDelayed(timeout, ANSWER_TIMEOUT);
    }

    /**
     * The security code of the network's scan entry (SubmitWifiInfoFragment.securityOf).
     */
    private short securityOf(String ssid, String pwd) {
        // Stays null when the SSID is not in the scan results. The null is passed on as is.
        ScanResult network = null;
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(NetUtils.removeDoubleQuotes(r.SSID))) {
                    network = r;
                    break;
                }
            }
        }
        // Narrowed to short for the UDP request.
        return (short) SubmitWifiInfoFragment.securityOf(network, pwd);
    }

    private void finishWaiting(boolean success) {
        // Drops the second outcome, for example a reply that arrives after the 15 s timeout
        // already failed the attempt.
        if (!waiting) return;
        waiting = false;
        // Cancels the pending timeout when the reply came first.
        handler.removeCallbacks(timeout);
        mProgressDialog.dismissDialog();
        if (success) {
            ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showFailToast(this, getString(R.string.SETTINGS_FAILED));
        }
    }

    @Override
    public void JfgMsgSetWifiRsp(ClientUDP.JFG_RESPONSE response) {
        // Replies from other cameras on the LAN are ignored.
        if (response == null || !TextUtils.equals(response.mCid, dev.cid)) return;
        SLog.i("set wifi answer: " + response);
        // Posting to the handler runs finishWaiting and its UI calls on the main thread; mRet 0
        // means the camera accepted.
        handler.post(() -> finishWaiting(response.mRet == 0));
    }

    /**
     * The other UDP messages are not used by this screen.
     */
    @Override
    public void JfgMsgPong(ClientUDP.JFG_PONG pong) {
    }

    @Override
    public void JfgMsgFPong(ClientUDP.JFG_F_PONG fPong) {
    }

    @Override
    public void JfgMsgFAck(ClientUDP.JFG_F_ACK ack) {
    }

    @Override
    public void JfgMsgBellPress(ClientUDP.JFG_DOORBELL_PRESS press) {
    }
}
