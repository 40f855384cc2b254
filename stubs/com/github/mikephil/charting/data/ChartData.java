// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// the data sets of a chart; counts and bounds are computed from their entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This stub rescans the entries for bounds on each call, unlike the library's ChartData, which
 * caches them when its data changes.
 */
public class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public List<T> getDataSets() { return mDataSets; }

    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) count += set.getEntryCount();
        return count;
    }

    public float getXMin() { return bound(false, false); }
    public float getXMax() { return bound(false, true); }
    public float getYMin() { return bound(true, false); }
    public float getYMax() { return bound(true, true); }

    private float bound(boolean ofY, boolean max) {
        float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (T set : getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = ofY ? e.getY() : e.getX();
                result = max ? Math.max(result, v) : Math.min(result, v);
            }
        }
        return result;
    }
}
