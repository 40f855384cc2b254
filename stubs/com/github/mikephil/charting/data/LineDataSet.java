// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// line entries and the line's looks.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { CUBIC_BEZIER }

    private Mode mMode;
    private int mCircleColor, mCircleColorHole, mFillColor, mFillAlpha = 85;
    private float mCircleRadius = 8f, mCircleHoleRadius = 4f, mCubicIntensity = 0.2f, mLineWidth = 2.5f;
    private boolean mDrawHighlightIndicators = true, mDrawFilled;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) { mMode = mode; }
    /**
     * MPAndroidChart clamps the intensity to between 0.05 and 1; this stub stores any value.
     */
    public void setCubicIntensity(float intensity) { mCubicIntensity = intensity; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public void setCircleColorHole(int color) { mCircleColorHole = color; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public float getCircleHoleRadius() { return mCircleHoleRadius; }
    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
    public float getLineWidth() { return mLineWidth; }
    /**
     * MPAndroidChart clamps the width to between 0.2 and 10 and converts it to pixels.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setDrawHighlightIndicators(boolean enabled) { mDrawHighlightIndicators = enabled; }
    public int getFillColor() { return mFillColor; }
    public void setFillColor(int color) { mFillColor = color; }
    public int getFillAlpha() { return mFillAlpha; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
}
