/*
 * Message centre listing every device once. Devices are gathered across all scenes and keyed by
 * cid, keeping the first occurrence in scene order. Each row shows the alias, or the cid when
 * there is no alias. A tap opens T02MessageActivity with that device's cid, alias and os.
 */
package com.talririo.smartcall.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.DevicePropsManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Message centre, opened from alarm notifications: lists the account's devices (of all scenes, each
 * once) and opens the message list of the tapped one.
 */
public class MessageActivity extends BaseActivity {

    /**
     * Filled in the same order as the adapter's names, so a clicked position indexes straight into
     * this list.
     */
    private final List<MsgCidData> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        setTitle(getString(R.string.messages_center_title));
        ListView listView = findViewById(R.id.lv_message_devices);
        TextView emptyView = findViewById(R.id.tv_message_empty);
        listView.setEmptyView(emptyView);

        // Insertion order keeps the first-seen order of the devices, and a cid met again in a
        // later scene is skipped.
        Map<String, MsgCidData> byCid = new LinkedHashMap<>();
        List<MsgSceneData> scenes = DevicePropsManager.getInstance().getSceneDataList();
        // With no scenes the list stays empty and the empty view shows.
        if (scenes != null) {
            for (MsgSceneData scene : scenes) {
                List<MsgCidData> cids = scene.getCidDataCompat();
                if (cids == null) continue;
                for (MsgCidData data : cids) {
                    if (!byCid.containsKey(data.cid)) byCid.put(data.cid, data);
                }
            }
        }
        devices.addAll(byCid.values());
        List<String> names = new ArrayList<>();
        for (MsgCidData data : devices) {
            // A null or empty alias falls back to the cid.
            names.add(data.alias == null || data.alias.isEmpty() ? data.cid : data.alias);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> openMessages(devices.get(position)));
    }

    private void openMessages(MsgCidData data) {
        startActivity(new Intent(this, T02MessageActivity.class)
                .putExtra("cid", data.cid)
                .putExtra("alias", data.alias)
                .putExtra("os", String.valueOf(data.os)));
    }
}
