/*
 * Builds a single-choice list from the scenes held by DevicePropsManager and marks the scene whose
 * id equals the incoming SELECT_INDEX. Each tap returns that scene's id, not the row, in the same
 * extra. The scenes list keeps the rows in list order, so a tapped position maps straight back to
 * its scene.
 */
package com.talririo.smartcall.activity.video.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.MySelectItmAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.entity.SelectItem;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.DevicePropsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the scene (place) a device belongs to. SELECT_INDEX carries a scene id in and the picked
 * scene id out.
 */
public class LocationActivity extends BaseActivity {
    /**
     * A list owned by this screen, filled once, so a row position keeps pointing at the scene
     * shown in that row.
     */
    private final List<MsgSceneData> scenes = new ArrayList<>();
    private MySelectItmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice);
        setTitle(R.string.SETTING_SCENE);
        findViewById(R.id.remind_tips).setVisibility(View.GONE);
        // The default is -1 when the extra is absent, so no row is marked unless a scene carries
        // that id.
        int sceneId = getIntent().getIntExtra(ClientConstants.SELECT_INDEX, -1);
        List<MsgSceneData> all = DevicePropsManager.getInstance().getSceneDataList();
        // A null list from the manager gives an empty screen instead of a failure.
        if (all != null) scenes.addAll(all);
        adapter = new MySelectItmAdapter(this);
        for (int i = 0; i < scenes.size(); i++) {
            SelectItem item = new SelectItem();
            item.value = scenes.get(i).scene_name;
            item.isSelected = scenes.get(i).scene_id == sceneId;
            // If several scenes share the id, all are ticked but index ends on the last one.
            if (item.isSelected) adapter.index = i;
            adapter.add(item);
        }
        ListView list = findViewById(R.id.voice_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.index = position;
            adapter.notifyDataSetChanged();
            // Sends back scene_id, so the caller never has to know the row order.
            setResult(RESULT_OK, getIntent().putExtra(ClientConstants.SELECT_INDEX, scenes.get(position).scene_id));
        });
    }
}
