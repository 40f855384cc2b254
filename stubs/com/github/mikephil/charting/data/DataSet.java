// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// the entries and looks of one data set.
package com.github.mikephil.charting.data;

import android.content.Context;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> mValues;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private List<Integer> mValueColors = new ArrayList<>();
    private IValueFormatter mValueFormatter;
    private float mValueTextSize = 17f;
    private boolean mDrawValues = true, mHighlightEnabled = true;

    public DataSet(List<T> values, String label) {
        // A null list is kept and makes getEntryCount throw, unlike MPAndroidChart, which replaces
        // it with an empty list.
        mValues = values;
        mLabel = label;
    }

    @Override public int getEntryCount() { return mValues.size(); }
    @Override public T getEntryForIndex(int index) { return mValues.get(index); }

    public void setColors(int[] colorRes, Context context) {
        mColors = new ArrayList<>();
        for (int res : colorRes) mColors.add(context.getColor(res));
    }

    public void setColors(List<Integer> colors) { mColors = colors; }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) mColors.add(color);
    }

    public int getColor() { return mColors.get(0); }
    public void setColor(int color) { setColors(color); }
    public void setValueFormatter(IValueFormatter formatter) { mValueFormatter = formatter; }
    public void setValueTextColors(List<Integer> colors) { mValueColors = colors; }
    /**
     * MPAndroidChart converts this size from dp to pixels; this stub stores it as given.
     */
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isHighlightEnabled() { return mHighlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
}
