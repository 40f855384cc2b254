// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// settings are held; a minimum or maximum set here wins over the data's.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {
    private float mAxisMinimum, mAxisMaximum;
    private boolean mMinimumSet, mMaximumSet;
    private boolean mDrawAxisLine = true, mDrawGridLines = true, mDrawLabels = true;
    private IAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6, mAxisLineColor, mGridColor;
    private boolean mForceLabels;
    private float mAxisLineWidth = 1f;
    private float[] mGridDash;

    /**
     * Unset, this gives 0 in this stub, whereas MPAndroidChart computes it from the data.
     */
    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMinimum(float min) { mAxisMinimum = min; mMinimumSet = true; }
    public boolean isAxisMinimumSet() { return mMinimumSet; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; mMaximumSet = true; }
    public boolean isAxisMaximumSet() { return mMaximumSet; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public IAxisValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueFormatter(IAxisValueFormatter formatter) { mValueFormatter = formatter; }
    /**
     * MPAndroidChart clamps the count to between 2 and 25; this stub stores any value.
     */
    public void setLabelCount(int count, boolean force) { mLabelCount = count; mForceLabels = force; }
    public float getAxisLineWidth() { return mAxisLineWidth; }
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public void setGridColor(int color) { mGridColor = color; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { mGridDash = new float[]{lineLength, spaceLength, phase}; }
}
