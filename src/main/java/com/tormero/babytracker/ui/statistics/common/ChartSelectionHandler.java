/*
 * Clears a chart's highlight 2.5 seconds after a value is selected, or at once for zero-valued
 * entries, using one daemon timer shared by every instance whose tasks post the clear back through
 * a Handler.
 */
package com.tormero.babytracker.ui.statistics.common;

import android.os.Handler;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 图表选值处理函数，将实现值选中后2.5秒自动取消选中
 */
public class ChartSelectionHandler implements OnChartValueSelectedListener {

  private final Chart<?> chart;
  /**
   * Only the latest scheduled clear is kept; a new selection cancels it so the countdown restarts.
   */
  private TimerTask pendingTask;
  // 所有图表共用一个守护计时线程
  private static final Timer timer = new Timer(true);

  private final Handler handler = new Handler();

  public ChartSelectionHandler(Chart<?> chartView) {
    chart = chartView;
  }

  @Override
  public void onValueSelected(Entry e, Highlight highlight) {
    if (isZeroEntry(e)) {
      clearHighlight();
      return;
    }

    // 取消之前的任务
    if (pendingTask != null) {
      pendingTask.cancel();
    }
    // 启动新的任务，在2.5秒后取消高亮
    pendingTask = new TimerTask() {
      @Override
      public void run() {
        handler.post(() -> clearHighlight());
      }
    };

    // 适当延迟一段时间后执行任务
    timer.schedule(pendingTask, 2500L);

  }

  // 值为零的条目不保留选中状态
  private boolean isZeroEntry(Entry e) {
    float v = e.getY();
    if (e instanceof BarEntry && ((BarEntry) e).isStacked()) {
      // Stacked bars are tested by the top of their last range, e.g. ranges 0-2 and 2-5 give 5.
      v = kotlin.collections.ArraysKt.last(((BarEntry) e).getRanges()).to;
    }
    return Math.abs(v) < 0.000001;
  }

  private void clearHighlight() {
    // Data-set index -1 clears the highlight; false stops listener callbacks.
    chart.highlightValue(0.0F, -1, false);
  }

  @Override
  public void onNothingSelected() {

  }
}
