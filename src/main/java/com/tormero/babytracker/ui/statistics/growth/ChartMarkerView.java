/*
 * Shows a popup over a highlighted growth-chart point. refreshContent fills the value label
 * through the formatting function given to the constructor. It fills the date label by turning the
 * entry's x position into a calendar date counted from the current baby's birthday. Label views
 * are looked up once and then kept in a map keyed by view id.
 */
package com.tormero.babytracker.ui.statistics.growth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.tormero.babytracker.R;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.util.TimeUtils;

import java.util.Date;
import java.util.HashMap;

import kotlin.jvm.functions.Function1;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public final class ChartMarkerView extends MarkerView {
  private HashMap viewCache;

  private final Function1<Float, String> formatValue;
  public final Function1<Float, String> getFormatValue() {
      return this.formatValue;
   }

  @Override
  public void refreshContent(Entry e, Highlight highlight) {

      TextView valueView = (TextView)this.findCachedView(R.id.value);
      valueView.setText(this.formatValue.invoke(e.getY()));
      TextView dateView = (TextView)this.findCachedView(R.id.date);
      String dateLabel = this.formatDateLabel(e.getX());
      dateView.setText(dateLabel);
      // The base MarkerView measures and lays out the view here, so both texts are set first and
      // the popup is sized to fit them.
      super.refreshContent(e, highlight);
   }

  @Override
  public MPPointF getOffset() {
      // Centres the popup horizontally and places it fully above the point; for a 200 by 80 view
      // the offset is (-100, -80).
      return new MPPointF((float)(-(this.getWidth() / 2)), (float)(-this.getHeight()));
   }

  private final String formatDateLabel(float value) {
    LocalDate birthday = BabyRepository.Companion.getInstance().getCurrentBaby().getBirthday();
    // When the baby has no birthday, dateOfBirth stays at the current local time, so dates are
    // counted from now.
    LocalDateTime dateOfBirth = new LocalDateTime();
    if (birthday != null) {
      dateOfBirth = birthday.toLocalDateTime(LocalTime.MIDNIGHT);
    }
    LocalDate entryDate = this.entryToDate(value, dateOfBirth);
    return TimeUtils.INSTANCE.formatFullDate(entryDate);
  }

  // The entry's x value counts units of 1,000,000 ms since the birthday.
  private final LocalDate entryToDate(float value, LocalDateTime dateOfBirth) {
    Date birthDate = dateOfBirth.toDate();
    // For example x = 86.4 adds 86,400,000 ms, which is exactly one day after midnight of the
    // birthday.
    long time = birthDate.getTime() + (long)((float)1000000L * value);
    LocalDateTime entryTime = new LocalDateTime(time);
    return entryTime.toLocalDate();
  }

  public ChartMarkerView(Context context, Function1<? super Float, String> formatValue) {
      super(context, R.layout.marker_view);
      this.formatValue = (Function1<Float, String>) formatValue;
   }

   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A view id that findViewById cannot resolve is stored as null, so it is looked up again on
      // the next call.
      View view = (View)this.viewCache.get(Integer.valueOf(viewId));
      if(view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

}
