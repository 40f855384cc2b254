/*
 * Lays out a month as a seven-column grid, with a first row of week day names and one row per week
 * below it. Each day cell is clipped and passed to the calendar's drawCell before the day number
 * and the selection frame are painted. A touch released over a day cell reports that date to the
 * calendar, as a long click when held past the long-press timeout. The column order follows the
 * calendar's weekStart.
 */
package com.tormero.babytracker.ui.calendar.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import com.tormero.babytracker.R
import org.joda.time.LocalDate

/**
 * One month page of [CalendarView]: a row of week day names, then the days of [month] (its first day).
 */
@SuppressLint("ViewConstructor")
class CalendarGridView(context: Context, private val month: LocalDate, private val calendar: CalendarView) :
    View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
    }
    private val daysInMonth = month.dayOfMonth().maximumValue

    /**
     * Counts the blank cells before day 1. With weekStart 1 (Monday) and a month starting on
     * Wednesday (3), (3-1+7)%7 gives 2.
     */
    private fun leadingCells() = (month.dayOfWeek - calendar.weekStart + 7) % 7

    /**
     * Rounds the day cells up to whole weeks and adds one row for the names. With 2 leading cells
     * and 31 days, (2+31+6)/7 gives 5, so there are 6 rows.
     */
    private fun rows() = (leadingCells() + daysInMonth + 6) / 7 + 1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Each row is one seventh of the width tall, so the cells stay roughly square.
        setMeasuredDimension(width, width / 7 * rows())
    }

    override fun onDraw(canvas: Canvas) {
        val cellWidth = width / 7f
        val cellHeight = height / rows().toFloat()
        val textOffset = paint.textSize / 3
        paint.color = ContextCompat.getColor(context, R.color.calendar_week_day)
        for (column in 0 until 7) {
            // Maps each column to a day number starting from weekStart and wrapping past 7. With
            // weekStart 7 (Sunday), columns 0 to 6 give 7, 1, 2, 3, 4, 5, 6.
            val dayOfWeek = (calendar.weekStart - 1 + column) % 7 + 1
            // Takes the short name from a date with that weekday in the month's first week, so the
            // names follow the default locale.
            val name = month.withDayOfWeek(dayOfWeek).dayOfWeek().asShortText
            canvas.drawText(name, cellWidth * (column + 0.5f), cellHeight / 2 + textOffset, paint)
        }
        for (day in 0 until daysInMonth) {
            val date = month.plusDays(day)
            val cell = leadingCells() + day
            // save and restore keep this cell's translate and clip from affecting the next cell.
            canvas.save()
            // The row is cell / 7 + 1, which skips the row of names.
            canvas.translate(cellWidth * (cell % 7), cellHeight * (cell / 7 + 1))
            canvas.clipRect(0f, 0f, cellWidth, cellHeight)
            calendar.drawCell(date, canvas)
            paint.color = ContextCompat.getColor(context, R.color.calendar_day)
            if (date == calendar.selectedDate) {
                // The frame is drawn as a stroke, then the style is set back to fill so the day
                // number stays solid.
                paint.style = Paint.Style.STROKE
                canvas.drawRect(1f, 1f, cellWidth - 1, cellHeight - 1, paint)
                paint.style = Paint.Style.FILL
            }
            canvas.drawText((day + 1).toString(), cellWidth / 2, cellHeight / 2 + textOffset, paint)
            canvas.restore()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val date = dateAt(event.x, event.y)
            if (date != null) {
                // A long click is judged from the time between press and release, not by a timer,
                // so the calendar hears of it only on release.
                val longClick = event.eventTime - event.downTime >= ViewConfiguration.getLongPressTimeout()
                calendar.clickDate(date, longClick)
            }
        }
        // Returns true so the view keeps receiving the later events of a gesture that started on
        // it.
        return true
    }

    private fun dateAt(x: Float, y: Float): LocalDate? {
        // The name row is subtracted, so a touch in it gives row -1 and no date. Touches on blank
        // cells before or after the days fall outside 0 until daysInMonth and also give null.
        val row = (y / (height / rows().toFloat())).toInt() - 1
        val column = (x / (width / 7f)).toInt()
        val day = row * 7 + column - leadingCells()
        return if (row < 0 || column > 6 || day !in 0 until daysInMonth) null else month.plusDays(day)
    }
}
