// Stand-in for MPAndroidChart 3.0.3 (com.github.mikephil.charting, served only by JitPack): the members the app calls;
// settings are held, nothing is drawn.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean mEnabled = true;
    private int mTextColor;
    private float mTextSize = 10f;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public int getTextColor() { return mTextColor; }
    public void setTextColor(int color) { mTextColor = color; }
    public void setTextSize(float size) { mTextSize = size; }
}
