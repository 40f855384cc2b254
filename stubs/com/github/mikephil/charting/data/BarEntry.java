// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// a bar, stacked when built from several values: its y is their sum and each value gets a range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {
    private float[] yVals;
    private Range[] ranges;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, 0f);
        yVals = vals;
        ranges = new Range[vals.length];
        float sum = 0f;
        for (int i = 0; i < vals.length; i++) {
            ranges[i] = new Range(sum, sum + vals[i]);
            sum += vals[i];
        }
        setY(sum);
    }

    public boolean isStacked() { return yVals != null; }
    public Range[] getRanges() { return ranges; }
}
