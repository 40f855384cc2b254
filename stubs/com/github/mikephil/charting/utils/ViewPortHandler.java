// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// the chart's zoom limits.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float mMaxScaleY = Float.MAX_VALUE;

    /**
     * The library turns zero into no limit.
     */
    public void setMaximumScaleY(float scale) { mMaxScaleY = scale; }
}
