// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// a highlighted value.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
