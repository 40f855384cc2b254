// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// a chart's animation state (no animation here).
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
