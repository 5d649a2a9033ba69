/*
 * Adds nothing to the library bar chart: the three constructors only forward to BarChart's, so the
 * class can be named in layouts and built like the base chart.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

/**
 * Bar chart of the statistics screen (visitor ages).
 */
public class DogBarChart extends BarChart {

    public DogBarChart(Context context) {
        super(context);
    }

    public DogBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DogBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
