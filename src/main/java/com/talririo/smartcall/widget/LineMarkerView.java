/*
 * Fills the marker layout for the highlighted entry: the time comes from the entry's data through
 * the current format, and the count is the y value rounded to a whole number. DogLineChart can
 * replace the default pattern through the package-private setDateFormat.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.talririo.jiafeigou.R;

import java.text.SimpleDateFormat;

/**
 * Bubble shown above the tapped point of a DogLineChart: the point's time and its visitor count.
 * The entry's data is its time in seconds.
 */
public class LineMarkerView extends MarkerView {

    private final TextView tvTime;
    private final TextView tvCount;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:00");

    public LineMarkerView(Context context) {
        super(context, R.layout.layout_line_marker_view);
        tvTime = findViewById(R.id.tv_marker_time);
        tvCount = findViewById(R.id.tv_marker_count);
    }

    void setDateFormat(SimpleDateFormat format) {
        dateFormat = format;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Object data = e.getData();
        if (data instanceof Long) {
            // Seconds times 1000 gives the milliseconds the formatter expects, so 3600 becomes
            // 3,600,000. Data that is not a Long, or is missing, leaves the time blank.
            tvTime.setText(dateFormat.format(((Long) data) * 1000));
        } else {
            tvTime.setText("");
        }
        tvCount.setText(getContext().getString(R.string.messages_statistic_marker_count, Math.round(e.getY())));
        // Runs after both texts are set, so the library lays out the marker at their new sizes.
        super.refreshContent(e, highlight);
    }
}
