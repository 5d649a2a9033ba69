// Stand-in for MPAndroidChart v3.0.3 (com.github.PhilJay), which no registry here serves: it holds
// the data and draws it plainly.
package com.github.mikephil.charting.components;

/** Legend settings; this stand-in keeps them but draws no legend. */
public class Legend extends ComponentBase {

    /**
     * These enums hold fewer constants than the library's. The library also has CIRCLE and LINE
     * forms, BOTTOM and CENTER alignments, and a HORIZONTAL orientation.
     */
    public enum LegendForm {NONE, SQUARE}

    public enum LegendVerticalAlignment {TOP}

    public enum LegendHorizontalAlignment {RIGHT}

    public enum LegendOrientation {VERTICAL}

    private LegendForm form = LegendForm.SQUARE;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.RIGHT;
    private LegendOrientation orientation = LegendOrientation.VERTICAL;
    private boolean drawInside;
    private float xEntrySpace = 6f;
    private float yEntrySpace;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
