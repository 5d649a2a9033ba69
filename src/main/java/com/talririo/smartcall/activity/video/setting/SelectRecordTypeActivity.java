/*
 * Single-choice list of three recording modes whose row position is the auto_record value. Every
 * tap returns auto_record and warn_enable in the same intent. warn_enable keeps the caller's value
 * unless row 0 forces it to 1.
 */
package com.talririo.smartcall.activity.video.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.MySelectItmAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.SelectItem;

/**
 * Picks the SD card recording mode ("auto_record"): 0 record on alarm, 1 record all day, 2 never.
 * Recording on alarm needs motion detection, so picking it also turns "warn_enable" on. Both
 * values go back to the caller.
 */
public class SelectRecordTypeActivity extends BaseActivity {
    /**
     * The array index is the auto_record value, so the order must stay 0, 1, 2.
     */
    private static final int[] MODES = {R.string.RECORD_MODE, R.string.RECORD_MODE_1, R.string.RECORD_MODE_2};
    private MySelectItmAdapter adapter;
    /**
     * Comes from the caller, default 0. This screen can only raise it to 1, never clear it.
     */
    private int warnEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice);
        setTitle(R.string.SETTING_RECORD);
        ((TextView) findViewById(R.id.remind_tips)).setText(R.string.RECORD_MODE_TIPS);
        warnEnable = getIntent().getIntExtra("warn_enable", 0);
        adapter = new MySelectItmAdapter(this);
        for (int mode : MODES) {
            SelectItem item = new SelectItem();
            item.value = getString(mode);
            adapter.add(item);
        }
        // The default is -1 when the extra is absent, which matches no row.
        adapter.index = getIntent().getIntExtra("auto_record", -1);
        ListView list = findViewById(R.id.voice_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.index = position;
            adapter.notifyDataSetChanged();
            // Once row 0 has set it, picking another row later still returns warn_enable 1.
            if (position == 0) warnEnable = 1;
            setResult(RESULT_OK, getIntent().putExtra("auto_record", position).putExtra("warn_enable", warnEnable));
        });
    }
}
