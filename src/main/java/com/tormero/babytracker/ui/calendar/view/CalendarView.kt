/*
 * Hosts a pager of month pages under a month title and passes date clicks, month changes and cell
 * background drawing on to callbacks that the owner sets. Position 600 of 1201 pages is the month
 * in which the view was built, and monthAt turns any position into the first day of its month. The
 * pager has no pages until setup installs the adapter. Each page is a CalendarGridView built with
 * its month and this view. The internal members weekStart, selectedDate, drawCell and clickDate
 * hold state and callbacks for the whole calendar rather than for one page.
 */
package com.tormero.babytracker.ui.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tormero.babytracker.R
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import java.util.Calendar

/**
 * Month calendar: a pager of month grids, one page a month, today's month in the middle.
 */
class CalendarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Callbacks start as no-ops, so clicks and page changes do nothing until the owner sets them.
     * Each is read when it is called, so it can be set before or after setup.
     */
    private var onDateClick: (LocalDate) -> Unit = {}
    private var onDateLongClick: (LocalDate) -> Unit = {}
    private var onChangeMonth: (LocalDate) -> Unit = {}
    private var drawCellBackground: (LocalDate, Canvas) -> Unit = { _, _ -> }
    /**
     * First day of the month 600 months before the current one. Adding CENTER back puts position
     * 600 on the current month; position 601 is the month after it.
     */
    private val firstMonth = LocalDate().withDayOfMonth(1).minusMonths(CENTER)
    private val pager: CalendarPager
    private val monthTitle: TextView

    /** Joda day of week (1 = Monday) the rows start with. */
    internal var weekStart = 1
    /**
     * Date last passed to clickDate; it starts as the day the view was created.
     */
    internal var selectedDate = LocalDate()

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.calendar_view, this)
        pager = findViewById(R.id.calendarViewPager)
        monthTitle = findViewById(R.id.monthTitle)
    }

    fun setOnDateClickListener(listener: (LocalDate) -> Unit) {
        onDateClick = listener
    }

    fun setOnDateLongClickListener(listener: (LocalDate) -> Unit) {
        onDateLongClick = listener
    }

    fun setOnChangeMonth(listener: (LocalDate) -> Unit) {
        onChangeMonth = listener
    }

    fun setDrawCellBackground(drawer: (LocalDate, Canvas) -> Unit) {
        drawCellBackground = drawer
    }

    /** [day] is a java.util.Calendar day of week (1 = Sunday). */
    fun setFirstDayOfWeek(day: Int) {
        // Converts java.util.Calendar numbering to Joda's: SUNDAY (1) becomes 7, MONDAY (2)
        // becomes 1 and SATURDAY (7) becomes 6.
        weekStart = if (day == Calendar.SUNDAY) 7 else day - 1
    }

    fun setup() {
        pager.adapter = object : PagerAdapter() {
            // 1201 pages: 600 months back, the current month and 600 months forward.
            override fun getCount() = CENTER * 2 + 1

            // instantiateItem returns the page view itself, so an identity check matches a view to
            // its item.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val grid = CalendarGridView(context, monthAt(position), this@CalendarView)
                // The tag carries the position, such as gridView600 for the current month.
                grid.tag = "gridView$position"
                container.addView(grid)
                return grid
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        // This is set before the listener is added, so the jump fires no onPageSelected and
        // onChangeMonth is not called for the first month. That is why the first title is set
        // directly at the end.
        pager.currentItem = CENTER
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showTitle(position)
                pager.requestLayout()
                onChangeMonth(monthAt(position))
            }
        })
        showTitle(CENTER)
    }

    fun refresh() {
        for (i in 0 until pager.childCount) {
            // Invalidates every child the pager currently holds, not only the visible page.
            pager.getChildAt(i).invalidate()
        }
    }

    internal fun drawCell(date: LocalDate, canvas: Canvas) = drawCellBackground(date, canvas)

    internal fun clickDate(date: LocalDate, longClick: Boolean) {
        // The selection is stored and the pages are invalidated before the owner's callback runs.
        selectedDate = date
        refresh()
        if (longClick) onDateLongClick(date) else onDateClick(date)
    }

    private fun monthAt(position: Int) = firstMonth.plusMonths(position)

    private fun showTitle(position: Int) {
        // The pattern gives the full month name and the four-digit year in the default locale.
        monthTitle.text = DateTimeFormat.forPattern("MMMM yyyy").print(monthAt(position))
    }

    companion object {
        private const val CENTER = 600
    }
}
