/*
 * Shows the gender split of visitors as a pie and their age spread as six bars, filled through the
 * presenter's view callbacks. The constructor binds both charts, configures them, and shows the
 * empty state until data arrives. initView treats the two charts independently. The pie is drawn
 * from sex_count when either count is non-zero. The bars come from age_count, sorted into the six
 * ranges that getAgeIndex and the age labels share. Each chart falls back to its own empty method,
 * which shows its own placeholder text: tvEmptyView belongs to the bars and tvEmptyView1 to the
 * pie. A null bean empties both.
 */
package com.talririo.smartcall.activity.message.statistic.help;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.AiStatisticVisitorDistributionBean;
import com.talririo.smartcall.widget.DogBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class AiStatisticPieHelper implements AiStatisticPresenter.AiStatisticView<AiStatisticVisitorDistributionBean> {

    /**
     * Index i labels the bar at x i, and the order matches the buckets of getAgeIndex, from 0 for
     * 17 and under to 5 for 50 and over.
     */
    String[] age = new String[]{"<=17", "18~24", "25~29", "30~39", "40~49", ">=50"};
    DogBarChart mAiStatisticBarChart;
    PieChart mAiStatisticPieChart;
    TextView tvMaleTotal;
    TextView tvFemaleTotal;
    TextView tvEmptyView;
    TextView tvEmptyView1;
    private Context context;
    private int mLoadType;
    private boolean isDataLoading;
    private int mResultCode;

    public AiStatisticPieHelper(ViewGroup parent) {
        context = parent.getContext();
        View.inflate(context, R.layout.layout_ai_statistic_pie, parent);
        mAiStatisticBarChart = parent.findViewById(R.id.ai_statistic_bar_chart);
        mAiStatisticPieChart = parent.findViewById(R.id.ai_statistic_pie_chart);
        tvMaleTotal = parent.findViewById(R.id.tv_male_total);
        tvFemaleTotal = parent.findViewById(R.id.tv_female_total);
        tvEmptyView = parent.findViewById(R.id.tv_empty_view);
        tvEmptyView1 = parent.findViewById(R.id.tv_empty_view1);
        initPieAndBarChart();
    }


    private void initPieAndBarChart() {
        initBarChart();
        initPieChart();
        // Both charts start with zero placeholders until initView brings data.
        onEmptyStatistic();
    }


    private void initPieChart() {
        mAiStatisticPieChart.setTouchEnabled(false);
        // Slices are shown as shares of the total, which PercentFormatter in setPieData formats.
        mAiStatisticPieChart.setUsePercentValues(true);
        mAiStatisticPieChart.getDescription().setEnabled(false);
        mAiStatisticPieChart.setExtraOffsets(5, 10, 5, 5);

        mAiStatisticPieChart.setDragDecelerationFrictionCoef(0.95f);


        mAiStatisticPieChart.setDrawHoleEnabled(true);
        mAiStatisticPieChart.setHoleColor(Color.WHITE);

        mAiStatisticPieChart.setTransparentCircleColor(Color.WHITE);
        mAiStatisticPieChart.setTransparentCircleAlpha(110);

        // The hole takes 58 percent of the radius, and a transparent circle radius of 0 draws no
        // ring around it.
        mAiStatisticPieChart.setHoleRadius(58f);
        mAiStatisticPieChart.setTransparentCircleRadius(0f);

        mAiStatisticPieChart.setDrawCenterText(true);

        mAiStatisticPieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mAiStatisticPieChart.setRotationEnabled(true);
        mAiStatisticPieChart.setHighlightPerTapEnabled(true);


        Legend l = mAiStatisticPieChart.getLegend();
        // The legend is turned off, so the layout settings below only matter if it is turned back
        // on.
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);


        mAiStatisticPieChart.setEntryLabelColor(Color.WHITE);
        mAiStatisticPieChart.setEntryLabelTextSize(12f);
        mAiStatisticPieChart.setNoDataText("");

    }


    private void initBarChart() {


        mAiStatisticBarChart.setTouchEnabled(false);


        mAiStatisticBarChart.setDrawBarShadow(false);
        mAiStatisticBarChart.setDrawValueAboveBar(true);

        Description description = mAiStatisticBarChart.getDescription();
        description.setTextColor(Color.parseColor("#AEAEAE"));
        description.setTextSize(12f);

        // With only six bars, fewer than 60, the bar values are drawn.
        mAiStatisticBarChart.setMaxVisibleValueCount(60);
        mAiStatisticBarChart.setDrawGridBackground(false);
        mAiStatisticBarChart.setNoDataText("");
        XAxis xAxis = mAiStatisticBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(6);
        xAxis.setAxisLineColor(Color.parseColor("#f0f0f0"));
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.parseColor("#AEAEAE"));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is truncated to an index, and anything outside 0 to 5 gets an empty
                // label.
                if ((int) value >= 0 && (int) value < age.length) {
                    return age[(int) value];
                }
                return "";
            }
        });


        YAxis axisLeft = mAiStatisticBarChart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setLabelCount(5, false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.enableGridDashedLine(10, 5, 0);
        axisLeft.setGridColor(Color.parseColor("#f0f0f0"));
        // Leaves 15 percent of headroom above the tallest bar.
        axisLeft.setSpaceTop(15f);
        // Zero text size and white text keep the left labels from showing, while the dashed grid
        // lines stay.
        axisLeft.setTextSize(0f);
        axisLeft.setTextColor(Color.parseColor("#ffffff"));
        axisLeft.setAxisMinimum(0f);

        mAiStatisticBarChart.getAxisRight().setEnabled(false);
        mAiStatisticBarChart.getLegend().setEnabled(false);


    }


    private void setData(ArrayList<BarEntry> entries) {
        BarDataSet set = new BarDataSet(entries, "sdf");
        set.setColor(Color.parseColor("#7ACEF4"));
        set.setDrawIcons(false);
        set.setValueTextColor(Color.parseColor("#aeaeae"));
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero bars print no value, so placeholder bars show no "0". Other values are
                // rounded: 3.0 prints "3".
                if ((int) value == 0) return "";
                return String.valueOf(Math.round(value));

            }
        });

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        // Each bar takes half of one x unit.
        data.setBarWidth(0.5f);
        data.setValueTextSize(10f);
        mAiStatisticBarChart.setData(data);
        mAiStatisticBarChart.invalidate();

    }

    private void setPieData(ArrayList<PieEntry> entries) {

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setDrawIcons(false);
        ArrayList<Integer> colors = new ArrayList<>();
        // Colors apply in entry order: the first entry, female, gets pink and the second, male,
        // gets blue.
        colors.add(Color.parseColor("#FF9DC6"));
        colors.add(Color.parseColor("#7ACEF4"));
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A text size of 0 hides the slice percentages, and the counts appear in the two text
        // views instead.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);
        mAiStatisticPieChart.setData(data);

        mAiStatisticPieChart.invalidate();

    }


    @Override
    public void initView(AiStatisticVisitorDistributionBean aiStatisticVisitorDistributionBean, int statisticType) {
        if (aiStatisticVisitorDistributionBean == null) {
            onEmptyStatistic();
            return;
        }
        // Both placeholders are hidden here. The empty branch of either chart shows its own
        // placeholder again.
        tvEmptyView.setVisibility(View.GONE);
        tvEmptyView1.setVisibility(View.GONE);
        // The pie counts as having data when sex_count is present and at least one count is
        // non-zero: male 0 and female 0 give the empty pie.
        boolean pieHasData = aiStatisticVisitorDistributionBean.sex_count != null && (
                aiStatisticVisitorDistributionBean.sex_count.male != 0 || aiStatisticVisitorDistributionBean.sex_count.female != 0);
        if (pieHasData) {
            ArrayList<PieEntry> pieEntries = new ArrayList<>();
            if (aiStatisticVisitorDistributionBean.sex_count.female == 0 && aiStatisticVisitorDistributionBean.sex_count.male == 0) {
                pieEntries.add(new PieEntry(1, ""));
            } else {
                pieEntries.add(new PieEntry(aiStatisticVisitorDistributionBean.sex_count.female, ""));
            }
            pieEntries.add(new PieEntry(aiStatisticVisitorDistributionBean.sex_count.male, ""));

            setPieData(pieEntries);
            // Each text is the gender label, then the raw count, then the unit string.
            tvMaleTotal.setText(context.getString(R.string.GENDER_MALE) + aiStatisticVisitorDistributionBean.sex_count.male + context.getString(R.string.UNIT_PEOPLE));
            tvFemaleTotal.setText(context.getString(R.string.GENDER_FEMALE) + aiStatisticVisitorDistributionBean.sex_count.female + context.getString(R.string.UNIT_PEOPLE));
        } else {
            emptyPieChart();
        }


        List<AiStatisticVisitorDistributionBean.AgeCount> ageCounts = aiStatisticVisitorDistributionBean.age_count;

        boolean barHasData = ageCounts != null && ageCounts.size() != 0;
        if (barHasData) {
            // Records that fall in the same bucket are added up: ages 20 and 24 with numbers 2 and
            // 3 make bucket 1 equal 5.
            int[] ages = new int[6];
            for (AiStatisticVisitorDistributionBean.AgeCount ageCount : ageCounts) {
                ages[getAgeIndex(ageCount.age)] += ageCount.number;
            }
            ArrayList<BarEntry> values = new ArrayList<>();
            for (int i = 0; i < 6; i++) {

                // The bucket index is the x value, so the axis formatter picks the matching age
                // label.
                values.add(new BarEntry(i, ages[i], "labal"));

            }
            setData(values);
        } else {
            emptyBarChart();
        }
    }

    @Override
    public void onEmptyStatistic() {
        //无数据
        emptyPieChart();
        emptyBarChart();
    }

    /**
     * Shows six zero bars and the bar placeholder text. The pie is not touched.
     */
    private void emptyBarChart() {
        ArrayList<BarEntry> values = new ArrayList<>();
        int i = 0;
        while (i < 6) {

            // The placeholder bars stand where the data bars do, at x 0 to 5.
            values.add(new BarEntry(i++, 0, "labal"));

        }
        setData(values);
        tvEmptyView.setVisibility(View.VISIBLE);
    }

    private void emptyPieChart() {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        // Slices of 0 and 100 draw the whole ring in the second, blue color, so the ring stays
        // visible with no data.
        pieEntries.add(new PieEntry(0, ""));
        pieEntries.add(new PieEntry(100, ""));
        setPieData(pieEntries);
        // The zero texts carry no unit string, unlike the ones built in initView.
        tvMaleTotal.setText(context.getString(R.string.GENDER_MALE) + "0");
        tvFemaleTotal.setText(context.getString(R.string.GENDER_FEMALE) + "0");
        tvEmptyView1.setVisibility(View.VISIBLE);
    }


    /**
     * Upper bounds are inclusive: 17 gives 0, 18 and 24 give 1, 25 gives 2, 50 gives 5, and
     * negative ages give 0.
     */
    private int getAgeIndex(int age) {
        if (age <= 17) {
            return 0;
        } else if (age <= 24) {
            return 1;
        } else if (age <= 29) {
            return 2;
        } else if (age <= 39) {
            return 3;
        } else if (age <= 49) {
            return 4;
        } else {
            return 5;
        }
    }
}
