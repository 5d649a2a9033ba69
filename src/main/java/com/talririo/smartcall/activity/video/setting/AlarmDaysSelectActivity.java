/*
 * Shows the week days as a multi-select list and turns the ALARM_WEEKS int into ticks and back.
 * onCreate gets a '1'/'0' string from FormatUtils.intToByte and ticks row i when character i is
 * '1'. Taps only flip flags in the adapter. onBackPressed rebuilds the string in row order and
 * converts it back with FormatUtils.byteToInt, so both conversions must use the same character
 * order.
 */
package com.talririo.smartcall.activity.video.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talririo.jiafeigou.R;
import com.talririo.smart.base.utils.FormatUtils;
import com.talririo.smartcall.adapter.MySelectItmAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.entity.SelectItem;

/**
 * 选择一周中的哪几天。ALARM_WEEKS 是 7 位的掩码，最高位是列表的第一天；返回时同样写回 ALARM_WEEKS。
 */
public class AlarmDaysSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds one SelectItem per day; its isSelected flags are the only selection state, and
     * onBackPressed reads them.
     */
    private MySelectItmAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setBackBtnOnClickListener(v -> onBackPressed());
        // A missing extra gives 0, so every day starts unticked.
        String bits = FormatUtils.INSTANCE.intToByte(getIntent().getIntExtra(ClientConstants.ALARM_WEEKS, 0));
        String[] days = getResources().getStringArray(R.array.weeks);
        mAdapter = new MySelectItmAdapter(this);
        // Repeat select lets several rows be ticked at once. Each row keeps its own isSelected
        // flag instead of one shared index.
        mAdapter.setIsRepeatSelect(true);
        for (int i = 0; i < days.length; i++) {
            SelectItem item = new SelectItem();
            item.value = days[i];
            // The length check leaves the remaining days unticked when the string is shorter than
            // the day list, instead of reading past its end.
            item.isSelected = i < bits.length() && bits.charAt(i) == '1';
            mAdapter.add(item);
        }
        ListView list = findViewById(R.id.voice_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectItem item = mAdapter.getItem(position);
        item.isSelected = !item.isSelected;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Builds one character per row, in row order, matching the order read in onCreate; with
        // seven days and only the first ticked the string is "1000000".
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            bits.append(mAdapter.getItem(i).isSelected ? '1' : '0');
        }
        // The result is set on every back press, so leaving without changes still returns
        // RESULT_OK with the unchanged mask. It must come before super.onBackPressed, which ends
        // the screen.
        setResult(Activity.RESULT_OK, getIntent().putExtra(ClientConstants.ALARM_WEEKS, FormatUtils.INSTANCE.byteToInt(bits.toString())));
        super.onBackPressed();
    }
}
