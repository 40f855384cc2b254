package com.tormero.babytracker.ui.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.tormero.babytracker.R
import com.tormero.babytracker.ui.calendar.CalendarModel
import org.joda.time.LocalDate

/**
 * Paints the background of one day cell (the canvas is clipped to the cell) from the day's state in [model]:
 * a disc on the birthday, a dot on days with a note, the age on round ages.
 */
class CalendarCellDrawer(private val context: Context, private val model: CalendarModel) {

    fun draw(date: LocalDate, canvas: Canvas) {
        val state = model.dayStates[date] ?: return
        val bounds = canvas.clipBounds
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        if (state.isBirthday) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * 0.8f, paint(R.color.calendar_birthday))
        }
        if (state.isMarked) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.bottom - radius * 0.25f, radius * 0.1f, paint(R.color.calendar_note))
        }
        val ageText = state.ageText ?: return
        val paint = paint(R.color.calendar_age)
        paint.textSize = bounds.height() / 6f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(ageText, bounds.exactCenterX(), bounds.top + paint.textSize, paint)
    }

    private fun paint(colorRes: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, colorRes) }
}
