/*
 * Holds the shared steps. open starts DeviceSettingActivity with the cid in the CIDINFO extra, and
 * pick chooses a row from the voice_list picker and goes back.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.Intent;
import android.widget.AdapterView;

import com.talririo.smartcall.AppHost;

/**
 * Steps the settings tests share: a device's settings screen opened as its live view opens it, a picker row.
 */
final class SettingsSteps {

    private SettingsSteps() {
    }

    static void open(AppHost host, String cid) throws Exception {
        host.start(new Intent(host.app, DeviceSettingActivity.class).putExtra("CIDINFO", cid), -1);
    }

    /**
     * Taps the row (null: the picker is already open), then the picker's list row, and goes back with the choice.
     */
    static void pick(AppHost host, String row, int position) throws Exception {
        if (row != null) {
            host.tap(row);
        }
        AdapterView<?> list = (AdapterView<?>) host.find("voice_list");
        // getChildAt indexes the list's current child views, so position must be a row that is
        // laid out. The position is also passed as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        host.back();
    }
}
