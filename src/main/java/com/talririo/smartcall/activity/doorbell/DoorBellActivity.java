package com.talririo.smartcall.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.activity.video.setting.DeviceSettingActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;

/**
 * A doorbell's own page (extra CIDINFO: its cid): its name and state, and the way to its live
 * view and its settings.
 */
public class DoorBellActivity extends BaseActivity {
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
        MsgCidData dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        setTitle(dev != null ? dev.getFinalAlias() : cid);
        ((TextView) findViewById(R.id.tv_doorbell_state)).setText(
                dev != null && dev.net != 0 ? R.string.DEVICE_ONLINE : R.string.DEVICE_OFFLINE);
    }
}
