// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// axes and zoom settings are held; the y range read back comes from the left axis or the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDoubleTapToZoomEnabled = true, mScaleXEnabled = true, mScaleYEnabled = true, mPinchZoom, mDragEnabled = true;
    private float mVisibleXRangeMinimum, mVisibleYRangeMinimum;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleXEnabled = enabled; mScaleYEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setVisibleXRangeMinimum(float range) { mVisibleXRangeMinimum = range; }
    public void setVisibleYRangeMinimum(float range, YAxis.AxisDependency axis) { mVisibleYRangeMinimum = range; }
    /**
     * Does nothing in this stub; MPAndroidChart scales the viewport around the given point.
     */
    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) { }

    /**
     * MPAndroidChart returns the lower minimum of both axes' computed ranges; this stub reads only
     * the left axis or the raw data.
     */
    public float getYChartMin() { return mAxisLeft.isAxisMinimumSet() || mData == null ? mAxisLeft.getAxisMinimum() : mData.getYMin(); }
    public float getYChartMax() { return mAxisLeft.isAxisMaximumSet() || mData == null ? mAxisLeft.getAxisMaximum() : mData.getYMax(); }
}
