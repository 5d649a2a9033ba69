// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.data;

import java.util.List;

/** Entries drawn as the slices of a pie. */
public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }
}
