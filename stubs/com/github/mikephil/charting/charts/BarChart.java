// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// no drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean mHighlightFullBarEnabled;

    public void setHighlightFullBarEnabled(boolean enabled) { mHighlightFullBarEnabled = enabled; }
}
