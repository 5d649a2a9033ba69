/*
 * Shows read-only facts about one device, found in JFGDevices by the cid in the CIDINFO extra. The
 * row values are filled once in onCreate. onResume only refreshes the version red dot, so
 * returning from the upgrade screen shows the current state of DeviceUpgradeManager. The dot and
 * the click both use hasNewFirmware, so they always agree.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.Intent;
import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.upgrade.DeviceUpgradeManager;
import com.talririo.smartcall.activity.upgrade.FirmwareUpgradeActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;

/**
 * Device information ("CIDINFO" cid): name, serial number (cid), firmware version, network and
 * battery. When newer firmware is known the version row shows a red dot and opens the upgrade.
 */
public class DeviceStateActivity extends BaseActivity {
    private MsgCidData dev;
    private ConfigItemLayout versionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_state);
        setTitle(R.string.EQUIPMENT_INFO);
        // An unknown cid ends the screen before any view is touched, which is why onResume checks
        // dev for null.
        dev = JFGDevices.getInstance().getDeviceInfoByCid(getIntent().getStringExtra("CIDINFO"));
        if (dev == null) {
            finish();
            return;
        }
        ((ConfigItemLayout) findViewById(R.id.item_state_name)).setValueText(dev.getFinalAlias());
        ((ConfigItemLayout) findViewById(R.id.item_state_cid)).setValueText(dev.cid);
        ((ConfigItemLayout) findViewById(R.id.item_state_net)).setValueText(
                DeviceParamUtil.isDevOnLine(dev.net) ? dev.netName : getString(R.string.OFFLINE_ERR));
        // The battery row shows a percentage only for device kinds (os) that have a battery. For
        // other kinds it is hidden, not left blank.
        ConfigItemLayout battery = findViewById(R.id.item_state_battery);
        if (DeviceParamUtil.hasBattery(dev.os)) {
            battery.setValueText(dev.battery + "%");
        } else {
            battery.setVisibility(android.view.View.GONE);
        }
        versionItem = findViewById(R.id.item_state_version);
        versionItem.setValueText(dev.version);
        // The row always takes clicks but acts only when newer firmware is known. It passes cid
        // and os so the upgrade screen can address the device.
        versionItem.setOnClickListener(v -> {
            if (hasNewFirmware()) {
                startActivity(new Intent(this, FirmwareUpgradeActivity.class)
                        .putExtra("cid", dev.cid).putExtra("os", dev.os));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the early finish in onCreate, where versionItem is never assigned.
        if (dev != null) versionItem.showRedDot(hasNewFirmware());
    }

    /**
     * Both must hold: the device kind and its sharing state must allow upgrades, and the upgrade
     * manager must know a newer version for this cid.
     */
    private boolean hasNewFirmware() {
        return DeviceParamUtil.showFirmwareUpgrade(dev.os, dev.share_account)
                && DeviceUpgradeManager.getInstance().isNewCidVersion(dev.cid);
    }
}
