// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/** A data set of bars, as BarData reads it. */
public interface IBarDataSet {
    List<BarEntry> getValues();

    int getColor(int index);

    boolean isDrawValuesEnabled();

    int getValueTextColor();

    float getValueTextSize();

    void setValueTextSize(float size);

    IValueFormatter getValueFormatter();

    float getYMax();

    float getXMin();

    float getXMax();
}
