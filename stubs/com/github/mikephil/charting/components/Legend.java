// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// holds the custom entries it is given.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {
    public enum LegendForm { DEFAULT }

    private List<LegendEntry> mCustomEntries = new ArrayList<>();

    /**
     * Kept by reference; the library copies it to an array.
     */
    public void setCustom(List<LegendEntry> entries) { mCustomEntries = entries; }
}
