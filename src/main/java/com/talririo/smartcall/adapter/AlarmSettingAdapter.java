/*
 * Lists alarm periods with a title, a start time and an end time. Each row has an optional
 * checkbox whose ticks are written straight back into that item's isChecked field. checkState
 * switches checkbox visibility only for rows bound after it is called, because it notifies
 * nothing, so the caller must refresh the list for visible rows to change.
 */
package com.talririo.smartcall.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.AlarmInfo;

import java.util.List;

public class AlarmSettingAdapter extends BaseQuickAdapter<AlarmInfo.MultiAlarmInfo, BaseViewHolder> {
    /**
     * Holds only the checkbox of the row bound most recently, since each convert overwrites it.
     */
    CheckBox checkBox;
    private boolean checkState = false;

    public AlarmSettingAdapter(List list) {
        super(R.layout.ly_alarm_item, list);

    }


    @Override
    protected void convert(BaseViewHolder helper, AlarmInfo.MultiAlarmInfo item) {
        TextView title = helper.getView(com.bytedance.R.id.title);
        checkBox = helper.getView(com.bytedance.R.id.checkbox);
        TextView start = helper.getView(R.id.alarm_start_time);
        TextView end = helper.getView(R.id.alarm_end_time);
        start.setText(item.startTime);
        end.setText(item.endTime);
        title.setText(item.alarmTitle);
        // One flag controls every row, so all checkboxes show or hide together.
        checkBox.setVisibility(checkState ? View.VISIBLE : View.GONE);
        // The previous row's listener is cleared before the checked state is set, so it cannot
        // fire on the recycled view and write into that row's item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked);
        checkBox.setOnCheckedChangeListener((button, b) -> {
            item.isChecked = b;

        });
    }

    public void checkState(boolean b) {
        checkState = b;
    }

}
