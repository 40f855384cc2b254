/*
 * Shows a running hh:mm:ss count since a start time in a TextView. start cancels any pending tick,
 * sets the start and runs a tick at once, and each tick then reposts itself on the main looper a
 * second later. stop removes the callback, clears the start and shows 00:00:00.
 */
package com.tormero.babytracker.ui.tools.common

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import org.joda.time.LocalDateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import java.util.Locale

/** Writes the time elapsed since a start into a TextView, once a second. */
class ElapsedTimer(private val textView: TextView) {
    private val handler = Handler(Looper.getMainLooper())
    private var from: LocalDateTime? = null
    private val tick = object : Runnable {
        override fun run() {
            // With the start cleared, the tick ends without reposting, which stops the loop.
            val start = from ?: return
            // A time-only period folds days into hours, so 26 hours shows as 26:00:00.
            textView.text = format(Period(start, LocalDateTime(), PeriodType.time()))
            handler.postDelayed(this, 1000)
        }
    }

    fun start(fromDate: LocalDateTime) {
        handler.removeCallbacks(tick)
        from = fromDate
        tick.run()
    }

    fun stop() {
        handler.removeCallbacks(tick)
        from = null
        textView.text = format(Period.ZERO)
    }

    private fun format(period: Period) =
        String.format(Locale.US, "%02d:%02d:%02d", period.hours, period.minutes, period.seconds)
}
