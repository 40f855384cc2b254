// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// where one value of a stacked bar starts and ends.
package com.github.mikephil.charting.highlight;

public final class Range {
    public float from, to;

    public Range(float from, float to) {
        this.from = from;
        this.to = to;
    }
}
