/*
 * Draws a filled line chart of visit counts over time, with hourly or daily x labels depending on
 * the period type. The constructor binds the chart, configures its axes in init, fills xAxisStr
 * with placeholder labels and shows the zero-valued empty state. initView turns each record into
 * an entry at its list index and a matching label in xAxisStr, then hands the entries to setData.
 * xAxisStr is shared with the x-axis formatter. The visibility of tvEmptyView is read by the
 * y-axis formatter and by setData, so it must be set before setData runs.
 */
package com.talririo.smartcall.activity.message.statistic.help;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.AiStatisticVisitorDetailBean;
import com.talririo.smartcall.widget.DogLineChart;
import com.talririo.smartcall.widget.LineMarkerView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AiStatisticLineHelper implements AiStatisticPresenter.AiStatisticView<AiStatisticVisitorDetailBean> {

    private static final String TAG = "AiStatisticLineHelper";
    private Context context;
    /**
     * These three formats are static and shared by every instance. They use the device's default
     * time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:00");
    private static SimpleDateFormat datehourFormat = new SimpleDateFormat("MM/dd HH:00");
    DogLineChart mAiStatisticLineChart;
    TextView tvEmptyView;

    /**
     * One label per x index, read by the x-axis formatter. initView rebuilds it, while
     * onEmptyStatistic leaves it as it is.
     */
    private ArrayList<String> xAxisStr = new ArrayList<>();

    /**
     * 1 means hourly labels going back by hour, 2 and 3 mean daily labels, as createXaxisStr and
     * initView show.
     */
    private int type = 1;

    public AiStatisticLineHelper(ViewGroup parent) {
        context = parent.getContext();
        View.inflate(parent.getContext(), R.layout.layout_ai_statistic_line, parent);
        mAiStatisticLineChart = parent.findViewById(R.id.ai_statistic_line_chart);
        tvEmptyView = parent.findViewById(R.id.tv_empty_view);
        init();
        // Called only here, while type is still 1, so the placeholder labels are always 25 hourly
        // ones. onEmptyStatistic runs after it so the empty chart has labels.
        createXaxisStr();
        onEmptyStatistic();
    }


    private void init() {
        mAiStatisticLineChart.setScaleEnabled(false);
        mAiStatisticLineChart.getAxisRight().setEnabled(false);
        mAiStatisticLineChart.getDescription().setEnabled(false);
        mAiStatisticLineChart.setLineMarkerView(new LineMarkerView(context));
        // The chart sweeps in along x over 3000 ms.
        mAiStatisticLineChart.animateX(3000);
        XAxis xAxis = mAiStatisticLineChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is rounded to an index, and an index outside the labels gives an empty
                // label: x 30 with 25 labels prints "".
                int i = Math.round(value);
                if (i >= 0 && i < xAxisStr.size()) {
                    return xAxisStr.get((int) value);
                }
                return "";
            }
        });
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis axisLeft = mAiStatisticLineChart.getAxisLeft();
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Blank y labels while the empty view shows, so the zero placeholder line carries
                // no scale.
                if (tvEmptyView.getVisibility() == View.VISIBLE) return "";
                return String.valueOf(Math.round(value));
            }
        });
        axisLeft.setAxisMinimum(0f);
        axisLeft.setLabelCount(5);
        axisLeft.setSpaceBottom(0f);
        axisLeft.setGridColor(Color.parseColor("#f0f0f0"));
        // Dashes 10 long with gaps of 5 and no phase offset.
        axisLeft.enableGridDashedLine(10, 5, 0);
        mAiStatisticLineChart.getLegend().setForm(Legend.LegendForm.NONE);
        // An empty no-data text leaves a cleared chart blank.
        mAiStatisticLineChart.setNoDataText("");
    }


    private void setData(ArrayList<Entry> values) {


        LineDataSet set1 = new LineDataSet(values, null);
        set1.setDrawFilled(true);
        set1.setDrawIcons(false);
        // Circles and tap highlights are off for the placeholder line. This depends on tvEmptyView
        // being shown or hidden before this call.
        set1.setDrawCircles(tvEmptyView.getVisibility() != View.VISIBLE);
        set1.setHighlightEnabled(tvEmptyView.getVisibility() != View.VISIBLE);
        set1.setHighLightColor(Color.parseColor("#7ACEF4"));
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.enableDashedHighlightLine(10f, 5f, 0f);
        set1.setHighlightLineWidth(1f);
        set1.setDrawValues(false);
        // Below SDK 18 the area under the line gets a flat color instead of the drawable.
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.fade_blue);
            set1.setFillDrawable(drawable);
        } else {
            set1.setFillColor(Color.parseColor("#FF7ACEF4"));
        }
        LineData data = new LineData(set1);
        mAiStatisticLineChart.setData(data);
        mAiStatisticLineChart.invalidate();


    }

    @Override
    public void initView(AiStatisticVisitorDetailBean aiStatisticVisitorDetailBean, int statisticType) {
        // Stored first, so an empty result below still sizes its placeholder for this period.
        type = statisticType;

        // Hidden up front, and each empty branch below shows it again through onEmptyStatistic.
        tvEmptyView.setVisibility(View.GONE);
        // Type 2 forces exactly 7 labels, one per day. Other types ask for about 6.
        // onEmptyStatistic then replaces this with its own count.
        if (statisticType == 3)
            mAiStatisticLineChart.getXAxis().setLabelCount(6, false);
        else if (statisticType == 2) mAiStatisticLineChart.getXAxis().setLabelCount(7, true);
        else mAiStatisticLineChart.getXAxis().setLabelCount(6, false);
        if (aiStatisticVisitorDetailBean == null) {
            onEmptyStatistic();
            return;
        }

        List<AiStatisticVisitorDetailBean.Detail> list = aiStatisticVisitorDetailBean.data;

        // A total of 0 also counts as empty, even when the data list has entries.
        if (list == null || list.size() == 0 || aiStatisticVisitorDetailBean.total == 0) {
            onEmptyStatistic();
            return;

        }
        xAxisStr.clear();
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // x is the list position, y is sub_total, and the record's time rides along as the
            // entry's data.
            values.add(new Entry(i, list.get(i).sub_total, ((Object) list.get(i).time)));
            SimpleDateFormat simpleDateFormat = statisticType == 1 ? hourFormat : dateFormat;
            // time is multiplied by 1000, so it is read as seconds: 90 becomes 90000 ms.
            xAxisStr.add(simpleDateFormat.format(list.get(i).time * 1000));

        }

        // Hourly charts pass the chart a format that carries both date and hour, and daily charts
        // pass the day-only one.
        mAiStatisticLineChart.setSimpleDateFormat(statisticType == 1 ? datehourFormat : dateFormat);

        setData(values);
    }

    private void createXaxisStr() {
        // Labels run from now back over size - 1 steps, for example type 2 gives 8 daily labels
        // covering today and the 7 days before.
        int size = type == 3 ? 31 : type == 2 ? 8 : 25;
        Calendar instance = Calendar.getInstance();
        for (int i = 0; i < size; i++) {
            SimpleDateFormat simpleDateFormat = type == 1 ? hourFormat : dateFormat;
            long timeInMillis = instance.getTimeInMillis();
            xAxisStr.add(simpleDateFormat.format(timeInMillis));

            // Steps back one hour for type 1 and one day otherwise.
            instance.add(type == 1 ? Calendar.HOUR_OF_DAY : Calendar.DATE, -1);

        }
        if (mAiStatisticLineChart != null)
            mAiStatisticLineChart.setSimpleDateFormat(type == 1 ? datehourFormat : dateFormat);

        // The list is built newest first, so reversing it puts the oldest label at index 0 and the
        // current one last.
        Collections.reverse(xAxisStr);
    }

    @Override
    public void onEmptyStatistic() {
        //无数据
        tvEmptyView.setVisibility(View.VISIBLE);
        // Old entries are dropped before the placeholder line is built.
        mAiStatisticLineChart.clear();
        XAxis xAxis = mAiStatisticLineChart.getXAxis();
        // Type 2 forces 7 labels, and other types ask for about 5.
        xAxis.setLabelCount(type == 2 ? 7 : 5, type == 2);
        // Makes 24, 7 or 30 zero entries: type 3 gives x 0 to 29, all at 0.
        int size = type == 3 ? 30 : type == 2 ? 7 : 24;
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(i, 0));
        }
        setData(entries);
    }
}
