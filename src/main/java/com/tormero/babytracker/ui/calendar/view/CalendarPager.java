/*
 * A view pager whose height follows the calendar grid on the current page rather than its own
 * measurement, with view lookups cached by id.
 */
package com.tormero.babytracker.ui.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tormero.babytracker.ui.common.FixedViewPager;

import java.util.HashMap;

public final class CalendarPager extends FixedViewPager {
    private HashMap viewCache;

    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Kotlin default-arguments constructor
    public CalendarPager(Context context, AttributeSet attrs, int flags, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 2 of flags means attrs was not supplied, so null is passed instead.
        this(context, (flags & 2) != 0 ? (AttributeSet) null : attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size the pager to the height of the currently shown grid
        if (this.getChildCount() == 3) {
            // Applies only with exactly three pages attached; the grid is found by tag, so current
            // page 1 looks for "gridView1", and the id lookup can match the pager itself.
            int currentItem = this.getCurrentItem();
            CalendarGridView gridView = (CalendarGridView) ((CalendarPager) this.findCachedView(
                    com.tormero.babytracker.R.id.calendarViewPager)).findViewWithTag(
                    "gridView" + currentItem);
            // An UNSPECIFIED height lets the grid report its full natural height, which is then
            // forced on the pager as an exact size.
            gridView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = gridView.getMeasuredHeight();
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // No root check is needed here since the pager searches itself; a null result is stored
        // and the id is searched again next time.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

}
