/*
 * Shows one doorbell's title and online state, looked up by cid in the shared JFGDevices list, and
 * opens its live view or its settings with that cid. onResume reads the entry again each time the
 * page returns, so changes made on other screens show up. handleMsgpackMsg writes the server's
 * online and offline notices into that same shared entry and redraws only the state line.
 */
package com.talririo.smartcall.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.activity.video.setting.DeviceSettingActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSyncCidOffline;
import com.talririo.smartcall.entity.msg.MsgSyncCidOnline;

/**
 * A doorbell's own page (extra CIDINFO: its cid): its name and state, and the way to its live
 * view and its settings.
 */
public class DoorBellActivity extends BaseActivity {
    /**
     * Set once in onCreate. It is then used by both buttons, by onResume and by the message
     * handler.
     */
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell);
        cid = getIntent().getStringExtra("CIDINFO");
        findViewById(R.id.btn_doorbell_live).setOnClickListener(v ->
                startActivity(new Intent(this, PlayerVideoActivity.class).putExtra("CIDINFO", cid)));
        findViewById(R.id.btn_doorbell_setting).setOnClickListener(v ->
                startActivity(new Intent(this, DeviceSettingActivity.class).putExtra("CIDINFO", cid)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The entry is fetched rather than kept in a field because the message handler and other
        // screens change it. If the device is not in the list, the raw cid is used as the title.
        MsgCidData dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        setTitle(dev != null ? dev.getFinalAlias() : cid);
        showState(dev);
    }

    /**
     * The server tells that the doorbell came online (1064) or went offline (1065).
     */
    @Override
    public void handleMsgpackMsg(int msgId, MsgpackMsg.MsgHeader header) {
        MsgCidData dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        // If the device has left the list there is nothing to update, so the notice is dropped.
        if (dev == null) {
            return;
        }
        // Notices for other devices are skipped by comparing cids. The header is cast only after
        // msgId has said which message it is. Changing net and netName on the shared MsgCidData
        // also changes what other screens read from JFGDevices.
        if (msgId == 1064 && TextUtils.equals(cid, ((MsgSyncCidOnline) header).cid)) {
            dev.net = ((MsgSyncCidOnline) header).net;
            dev.netName = ((MsgSyncCidOnline) header).name;
            showState(dev);
        } else if (msgId == 1065 && TextUtils.equals(cid, ((MsgSyncCidOffline) header).cid)) {
            // An offline notice sets net to 0, which showState reads as offline.
            dev.net = 0;
            dev.netName = "";
            showState(dev);
        }
    }

    /**
     * A missing device and a device with net 0 both show as offline; any other net value shows as
     * online.
     */
    private void showState(MsgCidData dev) {
        ((TextView) findViewById(R.id.tv_doorbell_state)).setText(
                dev != null && dev.net != 0 ? R.string.DEVICE_ONLINE : R.string.DEVICE_OFFLINE);
    }
}
