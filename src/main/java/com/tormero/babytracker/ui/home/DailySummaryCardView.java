/*
 * Wraps a DailySummaryView in a card that is shown only while the summary for the chosen day has
 * items.
 */
package com.tormero.babytracker.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tormero.babytracker.R;

import org.joda.time.LocalDate;

/**
 * 显示所选日期的每日汇总，没有数据时隐藏
 */
public final class DailySummaryCardView extends FrameLayout {

    private LocalDate selectedDate;

    public DailySummaryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) return;

        LayoutInflater.from(context).inflate(R.layout.daily_summary_card_view, this, true);
    }


    /**
     * The date is passed down before refresh, because refresh reads the item count for that date.
     */
    public void setDate(LocalDate date) {
        this.selectedDate = date;
        DailySummaryView todaySummary = (DailySummaryView) findViewById(R.id.todaySummary);
        todaySummary.setDate(selectedDate);

        refresh();
    }

    /**
     * A count of zero hides the card with GONE, so it takes no layout space.
     */
    public void refresh() {
        DailySummaryView todaySummary = (DailySummaryView) findViewById(R.id.todaySummary);
        todaySummary.refresh();
        setVisibility(todaySummary.getItemsCount() > 0 ? View.VISIBLE : View.GONE);
    }

}
