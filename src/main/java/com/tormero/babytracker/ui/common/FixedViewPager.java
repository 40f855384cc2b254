/*
 * Extends ViewPager only to add findCachedView, which returns what findViewById finds for the id
 * among the pager's descendants.
 */
package com.tormero.babytracker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View findCachedView(int id) {
        return findViewById(id);
    }
}
