// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// holds the data, settings and listeners it is given and answers the values read back; draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private IMarker mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private Description mDescription = new Description();
    /**
     * MPAndroidChart's default text is "No chart data available." rather than an empty string.
     */
    private String mNoDataText = "";
    private boolean mHighlightPerDragEnabled = true;
    private DataRenderer mRenderer;
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final ChartAnimator mAnimator = new ChartAnimator();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() { return mData; }
    public void setData(T data) { mData = data; }
    /**
     * Does nothing in this stub; MPAndroidChart recomputes ranges and offsets from the data.
     */
    public void notifyDataSetChanged() { }

    public IMarker getMarker() { return mMarker; }
    public void setMarker(IMarker marker) { mMarker = marker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    /** A negative data set index clears the highlight. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        // In this stub a valid index neither highlights nor calls onValueSelected, unlike
        // MPAndroidChart, which does both.
        if (dataSetIndex < 0 && callListener && mSelectionListener != null) mSelectionListener.onNothingSelected();
    }

    public Description getDescription() { return mDescription; }
    public void setDescription(Description description) { mDescription = description; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public void setRenderer(DataRenderer renderer) { mRenderer = renderer; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public float getXChartMin() { return mXAxis.isAxisMinimumSet() || mData == null ? mXAxis.getAxisMinimum() : mData.getXMin(); }
    public float getXChartMax() { return mXAxis.isAxisMaximumSet() || mData == null ? mXAxis.getAxisMaximum() : mData.getXMax(); }
}
