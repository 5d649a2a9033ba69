/*
 * loadZones keeps only the TimeZone ids under the listed region prefixes. It sorts them by raw
 * offset and then by id, and builds a TimeZoneBean for each with its local name and a GMT label.
 * onCreate turns the beans into rows and on every tap returns the position and the bean. A
 * position only makes sense against this ordering, so TIMEZONE_SET_POS must come from the same
 * list.
 */
package com.talririo.smartcall.activity.video.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.MySelectItmAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.SelectItem;
import com.talririo.smartcall.entity.TimeZoneBean;
import com.talririo.smartcall.utils.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Picks a device's time zone from the region/city zones of the system, ordered by GMT offset.
 * "TIMEZONE_SET_POS" marks the row shown as current (-1 none); the picked row goes back as
 * "timezone" with its TimeZoneBean.
 */
public class TimeZoneActivity extends BaseActivity {
    /**
     * These prefixes leave out ids such as "UTC" or "Etc/GMT+5".
     */
    private static final String[] REGIONS = {"Africa/", "America/", "Asia/", "Atlantic/", "Australia/",
            "Europe/", "Indian/", "Pacific/"};
    private final List<TimeZoneBean> zones = new ArrayList<>();
    private MySelectItmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_voice);
        setTitle(R.string.SETTING_TIMEZONE);
        findViewById(R.id.remind_tips).setVisibility(View.GONE);
        loadZones();
        adapter = new MySelectItmAdapter(this);
        for (TimeZoneBean zone : zones) {
            SelectItem item = new SelectItem();
            item.value = zone.getTimezonename();
            // The second text of each row is the bean's getTimezoneid value.
            item.diaplay = zone.getTimezoneid();
            adapter.add(item);
        }
        adapter.index = getIntent().getIntExtra("TIMEZONE_SET_POS", -1);
        ListView list = findViewById(R.id.voice_list);
        list.setAdapter(adapter);
        // Scrolls to the current row when one is given.
        if (adapter.index >= 0) list.setSelection(adapter.index);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.index = position;
            adapter.notifyDataSetChanged();
            setResult(RESULT_OK, getIntent().putExtra("timezone", position)
                    .putExtra("TimeZoneBean", zones.get(position)));
        });
    }

    private void loadZones() {
        List<String> ids = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            for (String region : REGIONS) {
                if (id.startsWith(region)) {
                    ids.add(id);
                    break;
                }
            }
        }
        Collections.sort(ids, (a, b) -> {
            // The raw offset leaves out daylight saving, so zones sort by standard offset. Equal
            // offsets sort by id, which keeps the order fixed between runs.
            int byOffset = Integer.compare(TimeZone.getTimeZone(a).getRawOffset(), TimeZone.getTimeZone(b).getRawOffset());
            return byOffset != 0 ? byOffset : a.compareTo(b);
        });
        for (String id : ids) {
            // Converts milliseconds to minutes: -12600000 gives -210, shown as "GMT-03:30", and
            // 19800000 gives 330, shown as "GMT+05:30".
            int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
            // The sign is taken once and both parts use the absolute value, so a negative offset
            // never prints as "-3:-30".
            String gmt = String.format(Locale.US, "GMT%c%02d:%02d", minutes < 0 ? '-' : '+',
                    Math.abs(minutes) / 60, Math.abs(minutes) % 60);
            zones.add(new TimeZoneBean(id, TimeZoneUtils.getLocalTimeZoneName(this, id), gmt));
        }
    }
}
