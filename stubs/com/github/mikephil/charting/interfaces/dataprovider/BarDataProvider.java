// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// a chart that a bar renderer draws.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface BarDataProvider {
}
