/*
 * Shows a popup for a highlighted stacked feeding bar, with the full date, the bar total and one
 * colored row per stack segment. The constructor inflates one item row per color into
 * markerItemsContainer, so row i lines up with stack segment i. refreshContent fills those rows
 * from the entry's ranges, hides segments that are zero, and shows the total only when more than
 * one segment has a value. startDate must be the chart's first day, because bar x values are day
 * offsets from it.
 */
package com.tormero.babytracker.ui.statistics.feeding;

import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.utils.MPPointF;
import com.tormero.babytracker.R;
import com.tormero.babytracker.util.TimeUtils;

import java.util.HashMap;

import org.joda.time.LocalDate;

/**
 * Custom chart marker view, showing the feeding duration summary and the breakdown per each type of
 * feeding (left, right breast, bottle).
 */
public final class FeedingMarkerView extends MarkerView {

  private final LocalDate startDate;
  private final Function1<Float, String> formatValue;
  private HashMap viewCache;

  public final LocalDate getStartDate() {
    return this.startDate;
  }

  public FeedingMarkerView(Context context, LocalDate startDate, int[] colors, Function1<? super Float, String> formatValue) {
    super(context, R.layout.marker_view);
    this.startDate = startDate;
    this.formatValue = (Function1<Float, String>) formatValue;
    int index = 0;
    // One row per stacked value, tinted with the bar's color.
    for(int color : colors) {
      // Inflating with the container as root appends the new row, so getChildAt(index) is the row
      // just added, as long as the container starts empty.
      MarkerView.inflate(context, R.layout.marker_item_view, (LinearLayout) this.findCachedView(R.id.markerItemsContainer));
      View childAt = ((LinearLayout) this.findCachedView(R.id.markerItemsContainer)).getChildAt(index);
      childAt.findViewById(R.id.itemColor).setBackgroundColor(ContextCompat.getColor(context, color));
      index++;
    }
  }

  public final Function1<Float, String> getFormatValue() {
    return this.formatValue;
  }

  @Override
  public void refreshContent(Entry entry, Highlight highlight) {
    if(entry instanceof BarEntry) {
      BarEntry barEntry = (BarEntry)entry;
      // One range per stacked value, holding cumulative from and to positions, in the same order
      // as the rows built in the constructor.
      Range[] ranges = barEntry.getRanges();
      TextView dateView = (TextView) this.findCachedView(R.id.date);
      String dayLabel = this.formatDayLabel((int)barEntry.getX());
      dateView.setText(dayLabel);
      TextView valueView = (TextView) this.findCachedView(R.id.value);
      // Total of the stacked bar: from the bottom of the first range to the top of the last.
      Range first = ranges[0];
      Range last = ranges[ranges.length - 1];
      // For ranges 0–600, 600–900 and 900–900, the total is 900 minus 0, which is 900.
      valueView.setText(this.formatValue.invoke(Float.valueOf(last.to - first.from)));
      int rowIndex = 0;
      int rowsWithValuesCount = 0;

      for(Range range : ranges) {
        // Rows are matched to ranges by position, so there must be at least as many rows (colors)
        // as ranges.
        View view = ((LinearLayout) this.findCachedView(R.id.markerItemsContainer)).getChildAt(rowIndex++);
        float value = range.to - range.from;
        TextView itemValueView = (TextView) view.findViewById(R.id.itemValue);
        itemValueView.setText(this.formatValue.invoke(Float.valueOf(value)));
        // Values within 1e-4 of zero count as empty, which absorbs float leftovers from
        // subtracting range bounds.
        boolean hasValue = (double)Math.abs(value) > 1.0E-4D;
        int visibility;
        if(hasValue) {
          ++rowsWithValuesCount;
          visibility = View.VISIBLE;
        } else {
          visibility = View.GONE;
        }

        view.setVisibility(visibility);
      }

      valueView = (TextView) this.findCachedView(R.id.value);
      // 0 is VISIBLE and 8 is GONE; with only one non-empty segment, its row already equals the
      // total, so the total line is hidden.
      valueView.setVisibility(rowsWithValuesCount > 1?0:8);
    }

    // Called after the text is updated, so the superclass measures the marker with the new
    // content.
    super.refreshContent(entry, highlight);
  }

  @Override
  public MPPointF getOffset() {
    // Centers the marker horizontally over the touched point and places it fully above it.
    return (new MPPointF((float)(-(this.getWidth() / 2)), (float)(-this.getHeight())));
  }

  private final String formatDayLabel(int dayOffset) {
    LocalDate date = this.startDate.plusDays(dayOffset);
    return TimeUtils.INSTANCE.formatFullDate(date);
  }

  public View findCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(Integer.valueOf(id));
    if(view == null) {
      view = this.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }

    return view;
  }

}
