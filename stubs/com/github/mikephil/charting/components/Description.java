// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.components;

/** The chart's description text (empty here, so nothing is drawn for it). */
public class Description extends ComponentBase {
}
