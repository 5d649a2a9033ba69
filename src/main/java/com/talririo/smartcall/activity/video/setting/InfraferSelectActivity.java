/*
 * Lists the three infrared modes in a single-choice list, marks the one passed in as "type" and
 * returns the tapped row's position as the new "type". The row position is the mode value itself,
 * so MODES must stay in mode order.
 */
package com.talririo.smartcall.activity.video.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.MySelectItmAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.SelectItem;

/**
 * Picks the infrared (night vision) mode; "type" carries it in and out: 0 automatic, 1 off, 2 on.
 */
public class InfraferSelectActivity extends BaseActivity {
    /**
     * The array index is the mode number: 0 automatic, 1 off, 2 on.
     */
    private static final int[] MODES = {R.string.Tap1_Camera_Video_Auto, R.string.MAGNETISM_OFF, R.string.OPEN};
    private MySelectItmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice);
        setTitle(R.string.INFRARED);
        findViewById(R.id.remind_tips).setVisibility(View.GONE);
        adapter = new MySelectItmAdapter(this);
        for (int mode : MODES) {
            SelectItem item = new SelectItem();
            item.value = getString(mode);
            adapter.add(item);
        }
        // A missing extra marks row 0, automatic.
        adapter.index = getIntent().getIntExtra("type", 0);
        ListView list = findViewById(R.id.voice_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.index = position;
            adapter.notifyDataSetChanged();
            // The result is set on every tap and the screen stays open, so the last tap before
            // leaving is what the caller gets.
            setResult(RESULT_OK, getIntent().putExtra("type", position));
        });
    }
}
