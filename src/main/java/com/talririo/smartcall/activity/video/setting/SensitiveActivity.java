/*
 * Fills a single-choice list from R.array.show_sensitive, marks the row given in
 * SELECT_SENS_INDEX, and on every tap returns the tapped position in the same extra without
 * closing.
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

/**
 * Picks the motion sensitivity: rows low, standard, high. SELECT_SENS_INDEX carries the row in
 * and the picked row out.
 */
public class SensitiveActivity extends BaseActivity {
    private MySelectItmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice);
        setTitle(R.string.SECURE_SENSITIVITY);
        findViewById(R.id.remind_tips).setVisibility(View.GONE);
        adapter = new MySelectItmAdapter(this);
        // Same array that SafeProtectActivity uses for its label, so a row index means the same
        // level in both.
        for (String level : getResources().getStringArray(R.array.show_sensitive)) {
            SelectItem item = new SelectItem();
            item.value = level;
            adapter.add(item);
        }
        // A missing extra marks row 1, standard.
        adapter.index = getIntent().getIntExtra(ClientConstants.SELECT_SENS_INDEX, 1);
        ListView list = findViewById(R.id.voice_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.index = position;
            adapter.notifyDataSetChanged();
            // The screen stays open; the last tap before leaving is the result.
            setResult(RESULT_OK, getIntent().putExtra(ClientConstants.SELECT_SENS_INDEX, position));
        });
    }
}
