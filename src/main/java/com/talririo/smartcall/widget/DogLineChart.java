/*
 * Keeps the marker view and the date format so they can be set in either order. Whichever setter
 * runs second hands the format to the marker. setMarker registers the marker with the chart so it
 * appears on highlighted points.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

import java.text.SimpleDateFormat;

/**
 * Visitor line chart of the statistics screen. Tapping a point shows a LineMarkerView with the
 * point's time (formatted with the date format set here) and its count.
 */
public class DogLineChart extends LineChart {

    private LineMarkerView lineMarkerView;
    private SimpleDateFormat simpleDateFormat;

    public DogLineChart(Context context) {
        super(context);
    }

    public DogLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DogLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLineMarkerView(LineMarkerView markerView) {
        lineMarkerView = markerView;
        // If no format has been set yet, the marker keeps its own default pattern.
        if (simpleDateFormat != null) markerView.setDateFormat(simpleDateFormat);
        setMarker(markerView);
    }

    public void setSimpleDateFormat(SimpleDateFormat format) {
        simpleDateFormat = format;
        if (lineMarkerView != null) lineMarkerView.setDateFormat(format);
    }
}
