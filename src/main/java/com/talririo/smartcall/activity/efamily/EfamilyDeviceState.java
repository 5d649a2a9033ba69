/*
 * A device state screen that adds no behavior of its own to DeviceStateActivity.
 */
package com.talririo.smartcall.activity.efamily;

import android.os.Bundle;

import com.talririo.smartcall.activity.video.setting.DeviceStateActivity;

public class EfamilyDeviceState extends DeviceStateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
