/*
 * Shows a magnetic sensor's name, cid and online state. It reads the device from the serialized
 * MsgCidData extra, but prefers the entry in JFGDevices with the same cid when there is one.
 */
package com.talririo.smartcall.activity.efamily.magnetic;

import android.os.Bundle;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;

/**
 * A magnetic door sensor's page (extra CIDINFO: its MsgCidData): its name and whether it is
 * online.
 */
public class MagneticActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetic);
        // A missing extra closes the page at once, because every later line needs the device.
        MsgCidData data = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (data == null) {
            finish();
            return;
        }
        // the list's copy may be newer than the one in the intent
        MsgCidData current = JFGDevices.getInstance().getDeviceInfoByCid(data.cid);
        // If the cid is no longer in the list, the copy from the intent is shown.
        if (current != null) data = current;
        setTitle(data.getFinalAlias());
        ((TextView) findViewById(R.id.tv_magnetic_cid)).setText(data.cid);
        ((TextView) findViewById(R.id.tv_magnetic_state)).setText(
                data.net != 0 ? R.string.DEVICE_ONLINE : R.string.DEVICE_OFFLINE);
    }
}
