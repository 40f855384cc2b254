/*
 * Draws a line chart comparing a baby's recorded growth measurements of one subtype against
 * reference curves from GrowthStandards, inside a FrameLayout that inflates either a compact card
 * with a title and explore button or an expanded layout. Construction reads the current baby from
 * BabyRepository, inflates the layout and calls refreshChart. refreshChart builds the data sets,
 * styles the chart and then zooms it to a six-month window. X values are milliseconds since the
 * birth midnight divided by one million, and toChartX and toDateTime convert both ways, so every
 * formatter and range calculation depends on dateOfBirth being set before the first refresh.
 */
package com.tormero.babytracker.ui.statistics.growth

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.settings.baby.Gender
import com.tormero.babytracker.ui.statistics.common.ChartDescription
import com.tormero.babytracker.ui.statistics.common.ChartHelper
import com.tormero.babytracker.ui.statistics.common.ChartSelectionHandler
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.UnitConverter
import java.text.DecimalFormat
import java.util.ArrayList
import kotlin.math.max
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.Period
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

/**
 * subtype selects both the recorded measurements and the reference curves; expanded selects the
 * layout and whether pinch, scale and drag gestures are enabled.
 */
class GrowthProjectionChart(private val subtype: RecordSubtype = RecordSubtype.GROWTH_WEIGHT,
                            private val expanded: Boolean = false,
                            context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val recordService = RecordRepository.getInstance()
    private val babyProfileService = BabyRepository.getInstance()
    /**
     * Read once at construction, so the reference curves follow the gender the current baby had
     * when this view was built.
     */
    private val isBoy: Boolean = babyProfileService.currentBaby.gender === Gender.BOY
    private val chart: LineChart

    // Date of birth, at midnight: start of day in local time
    private var dateOfBirth: LocalDateTime = LocalDateTime()

    /**
     * dateOfBirth is assigned first because toChartX measures every x from it; with no birthday it
     * keeps the construction-time value from its initializer.
     */
    init {
        babyProfileService.currentBaby.birthday?.let { dateOfBirth = it.toLocalDateTime(LocalTime.MIDNIGHT) }
        val inflater = LayoutInflater.from(context)
        // The compact layout adds a title and an explore button that opens the expanded view; the
        // expanded layout only provides the chart.
        if (!expanded) {
            val v = inflater.inflate(R.layout.growth_projection_chart, this, true)
            chart = v.findViewById(R.id.chart)
            val label = ChartHelper.INSTANCE.getGrowthLabel(context, subtype)
            val titleView = v.findViewById<TextView>(R.id.title)
            titleView.text = label
            v.findViewById<View>(R.id.explore_button)
                    .setOnClickListener(createExploreListener())
        } else {
            val v = inflater.inflate(R.layout.growth_projection_expanded, this, true)
            chart = v.findViewById(R.id.chart)
        }
        refreshChart()
    }

    /**
     * The data must be set before configureChart, because configureVisibleRange reads the chart's
     * y span, and fitYRange needs the notified data and axis bounds to compute its zoom factors.
     */
    private fun refreshChart() {
        chart.data = buildLineData()
        configureChart()
        chart.apply {
            notifyDataSetChanged()
            invalidate()

            fitYRange()

            // The marker shows the y value of a tapped point through formatMarkerValue.
            marker = ChartMarkerView(context) { y -> formatMarkerValue(y) }

            // No highlight while dragging
            setOnChartValueSelectedListener(ChartSelectionHandler(this))
            setHighlightPerDragEnabled(false)

            // Disable double-tap to zoom
            setDoubleTapToZoomEnabled(false)
        }
    }

    /**
     * Scans only the entries inside the chart window for their smallest and largest y, then zooms
     * so the window fills the width and that y range fills about 90% of the height.
     */
    private fun fitYRange() {
        val xMin = toChartX(getChartStart())
        val xMax = toChartX(getChartEnd())
        var yMin = Float.MAX_VALUE
        var yMax = Float.MIN_VALUE
        for (data in chart.data.dataSets) {
            for (i in 0 until data.entryCount) {
                val entry = data.getEntryForIndex(i)
                if (entry.x < xMin || entry.x > xMax) {
                    continue
                }
                if (entry.y < yMin) {
                    yMin = entry.y
                }
                if (entry.y > yMax) {
                    yMax = entry.y
                }
            }
        }
        val leftAxis = chart.axisLeft
        // Add some padding at the bottom
        leftAxis.axisMinimum = max(chart.data.yMin - 2, 0f)
        // Ratio of the full data width to the six-month window, e.g. 24 months of reference data
        // gives an x zoom of about 4.
        val xZoom = (chart.xChartMax - chart.xChartMin) / (toChartX(getChartEnd()) - toChartX(getChartStart()))
        val yZoom = (chart.yChartMax - chart.yChartMin) / (yMax - yMin) * 0.9f // Padding
        // Zoom is centred on the current moment horizontally and on the middle of the visible y
        // range vertically.
        val x = toChartX(LocalDateTime())
        val y = (yMax + yMin) / 2
        chart.zoom(xZoom, yZoom, x, y, YAxis.AxisDependency.LEFT)
    }

    private fun buildLineData(): LineData {
        val dataSets: MutableList<ILineDataSet> = ArrayList()
        // Set order is draw order: the surface set is drawn after the projected set so its opaque
        // fill can cover part of the projected fill.
        dataSets.add(0, buildProjectedDataSet())
        dataSets.add(1, buildSurfaceDataSet())

        // Draw actual data last so it appears on top
        val actualSet = buildActualDataSet() ?: return LineData(dataSets) // no actual data, skip that set
        dataSets.add(actualSet)

        return LineData(dataSets)
    }

    /**
     * A filled area with no line or circles and no highlighting, so only the actual measurements
     * react to taps.
     */
    private fun buildProjectedDataSet(): LineDataSet {
        val values = buildProjectedEntries(false)
        val label = getProjectedDataLabel()
        val dataSet = LineDataSet(values, label)
        val color = ContextCompat.getColor(context, R.color.chart_growth_projected)
        dataSet.fillColor = color
        dataSet.setDrawFilled(true)
        dataSet.setColors(color)
        dataSet.setDrawValues(false)
        dataSet.circleRadius = 0f
        dataSet.circleHoleRadius = 0f
        dataSet.setCircleColor(0)
        dataSet.setCircleColorHole(0)
        dataSet.lineWidth = 0f
        dataSet.isHighlightEnabled = false
        return dataSet
    }

    /**
     * Uses the second reference series with a fully opaque fill in the surface colour, so the
     * projected fill stays visible only where it lies above this line; its empty label is passed
     * straight to the set.
     */
    private fun buildSurfaceDataSet(): LineDataSet {
        val entries = buildProjectedEntries(true)
        val dataSet = LineDataSet(entries, "")
        dataSet.setColors(ContextCompat.getColor(context, R.color.surface))
        dataSet.fillColor = ContextCompat.getColor(context, R.color.surface)
        dataSet.setDrawFilled(true)
        dataSet.fillAlpha = 255
        dataSet.setDrawValues(false)
        dataSet.circleRadius = 0f
        dataSet.circleHoleRadius = 0f
        dataSet.setCircleColor(0)
        dataSet.setCircleColorHole(0)
        dataSet.lineWidth = 0f
        dataSet.isHighlightEnabled = false
        return dataSet
    }

    /**
     * Returns null instead of an empty set so buildLineData can leave the set out entirely.
     */
    private fun buildActualDataSet(): LineDataSet? {
        val values = buildActualEntries()
        if (values.isEmpty()) {
            return null
        }
        val label = getActualDataLabel()
        val dataSet = LineDataSet(values, label)
        val color = ContextCompat.getColor(context, R.color.chart_growth_real)
        dataSet.color = color
        dataSet.setDrawValues(false)
        dataSet.circleRadius = 2f
        dataSet.setCircleColorHole(color)
        dataSet.setCircleColor(color)
        dataSet.lineWidth = 2f
        dataSet.setDrawHighlightIndicators(false)
        return dataSet
    }

    private fun buildActualEntries(): ArrayList<Entry> {
        val entries: ArrayList<Entry> = ArrayList()
        val records: List<BabyRecord> = queryRecords()
        for (record in records) {
            // Measurements dated before the birth midnight would get negative x, so they are
            // skipped.
            if (record.fromDate.isBefore(dateOfBirth)) {
                // Only handle "after birth" entry
                continue
            }
            val x = toChartX(record.fromDate)
            val y = record.amount.toFloat()
            entries.add(Entry(x, y))
        }
        return entries
    }

    /**
     * Results are requested in ascending order, which keeps the entries sorted by x as the line
     * data set expects.
     */
    private fun queryRecords(): List<BabyRecord> {
        return recordService.findRecords(
                listOf(RecordType.GROWTH),
                listOf(subtype),
                to = null,
                asc = true)
    }

    /**
     * Three months before current or birth date, whichever later
     */
    private fun getChartStart(): LocalDateTime {
        // A baby born one month ago starts at the birth date; one born a year ago starts three
        // months before now.
        var threeMonthsBeforeNow = LocalDateTime().minusMonths(3)
        if (dateOfBirth.isAfter(threeMonthsBeforeNow)) {
            threeMonthsBeforeNow = dateOfBirth
        }
        return threeMonthsBeforeNow
    }

    /**
     * Paired with getChartStart this always spans six months: birth plus six months for a baby
     * younger than three months, otherwise three months either side of now.
     */
    private fun getChartEnd(): LocalDateTime {
        val threeMonthsBeforeNow = LocalDateTime().minusMonths(3)
        return if (dateOfBirth.isAfter(threeMonthsBeforeNow)) {
            dateOfBirth.plusMonths(6)
        } else {
            LocalDateTime().plusMonths(3)
        }
    }

    /**
     * Places one reference value per month, index 0 at birth, index 3 at birth plus three months,
     * and so on.
     */
    private fun buildProjectedEntries(surface: Boolean): ArrayList<Entry> {
        val values: ArrayList<Entry> = ArrayList()
        val vList = GrowthStandards.getValues(subtype, isBoy, surface)
        var date: LocalDateTime = dateOfBirth
        for (i in vList.indices) {
            val v = vList[i]
            values.add(Entry(toChartX(date), v.toFloat()))
            date = date.plusMonths(1)
        }
        return values
    }

    /**
     * Chart style
     */
    private fun configureChart() {
        // An empty description hides the default chart description text.
        chart.description = ChartDescription("") // hide
        chart.setPinchZoom(expanded)
        chart.setScaleEnabled(expanded)
        chart.setDragEnabled(expanded)
        chart.legend.textColor = ContextCompat.getColor(context, R.color.primary_text)
        configureXAxis()
        configureYAxis()
        configureVisibleRange()
    }

    /**
     * Zoom at 1/10 of chart height and 2 weeks width
     */
    private fun configureVisibleRange() {
        // Pretty much 2 weeks of observations, and a decent range for weight/height/head
        val timeMin = dateOfBirth.plusWeeks(2)
        // Two weeks in chart units is about 1,209,600,000 ms / 1,000,000 = 1209.6, the narrowest
        // span the user may zoom in to.
        var xWidth = toChartX(timeMin)

        xWidth -= toChartX(dateOfBirth)
        chart.setVisibleXRangeMinimum(xWidth)
        // The minimum visible height is a tenth of the chart's full y span.
        val yHeight = (chart.yChartMax - chart.yChartMin)
        chart.setVisibleYRangeMinimum(yHeight / 10, YAxis.AxisDependency.LEFT)
    }

    private fun configureYAxis() {
        chart.axisLeft.setDrawGridLines(false)
        chart.axisLeft.axisLineWidth = 1.5f
        chart.axisLeft.axisLineColor = ContextCompat.getColor(context, R.color.divider)
        // Up to 10 y labels, not forced; the x axis below forces exactly 5 evenly spaced labels.
        chart.axisLeft.setLabelCount(10, false)
        chart.axisLeft.valueFormatter = createYAxisFormatter()
        chart.axisLeft.textColor = ContextCompat.getColor(context, R.color.primary_text)
        chart.axisRight.isEnabled = false
    }

    private fun configureXAxis() {
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.valueFormatter = createXAxisFormatter()
        chart.xAxis.setLabelCount(5, true)
        chart.xAxis.axisLineWidth = 1f
        chart.xAxis.axisLineColor = ContextCompat.getColor(context, R.color.divider)
        chart.xAxis.textColor = ContextCompat.getColor(context, R.color.primary_text)
    }

    /**
     * Converts the axis position back to a date and labels it with the age at that date rather
     * than a calendar date.
     */
    private fun createXAxisFormatter(): IAxisValueFormatter {
        return object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                val dateTime = toDateTime(value)
                return formatAge(dateOfBirth, dateTime)
            }
        }
    }

    private fun createYAxisFormatter(): IAxisValueFormatter {
        return object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase): String {
                return formatAxisValue(value)
            }
        }
    }

    /**
     * Formatted value for charts that have numerical y
     */
    private fun formatAxisValue(value: Float): String {
        val displayedValue = UnitConverter.convertForDisplay(value.toDouble(), subtype)
        // At most one decimal digit, e.g. 3.46 prints as 3.5 and 3.0 as 3, followed by the unit
        // label.
        val df = DecimalFormat("#.#")
        return df.format(displayedValue) + getYAxisLabel()
    }

    /**
     * Weight markers go through RecordFormatter; height and head markers reuse the axis
     * formatting.
     */
    private fun formatMarkerValue(value: Float): String {
        return if (subtype == RecordSubtype.GROWTH_WEIGHT) {
            RecordFormatter.formatWeight(context, value.toDouble())
        } else {
            formatAxisValue(value)
        }
    }

    /**
     * One day after birth maps to 86,400,000 / 1,000,000 = 86.4; dates before birth give negative
     * x.
     */
    private fun toChartX(time: LocalDateTime): Float {
        val birth = dateOfBirth.toDate().time
        return (time.toDate().time - birth).toFloat() / 1_000_000f
    }

    private fun toDateTime(x: Float): LocalDateTime {
        // Inverse of toChartX, e.g. x = 86.4 returns birth plus one day.
        val time = dateOfBirth.toDate().time + (x * 1_000_000).toLong()
        return LocalDateTime(time)
    }

    private fun createExploreListener(): OnClickListener {
        return object : OnClickListener {
            override fun onClick(v: View) {
                val expandedFragment = GrowthProjectionExpandedFragment.newInstance(subtype)
                // The local copy allows the smart cast to FragmentActivity; with any other context
                // the click does nothing.
                val context = context
                if (context is FragmentActivity) {
                    expandedFragment.show(context)
                }
            }
        }
    }

    /**
     * Only weight, height and head have labels; any other subtype throws, which also aborts
     * construction through refreshChart.
     */
    private fun getActualDataLabel(): String {
        return when (subtype) {
            RecordSubtype.GROWTH_WEIGHT -> context.getString(R.string.statistics_growth_actual_weight)
            RecordSubtype.GROWTH_HEIGHT -> context.getString(R.string.statistics_growth_actual_height)
            RecordSubtype.GROWTH_HEAD -> context.getString(R.string.statistics_growth_actual_head)
            else -> throw IllegalArgumentException(subtype.name)
        }
    }

    private fun getProjectedDataLabel(): String {
        return when (subtype) {
            RecordSubtype.GROWTH_WEIGHT -> context.getString(R.string.statistics_growth_projected_weight)
            RecordSubtype.GROWTH_HEIGHT -> context.getString(R.string.statistics_growth_projected_height)
            RecordSubtype.GROWTH_HEAD -> context.getString(R.string.statistics_growth_projected_head)
            else -> throw IllegalArgumentException(subtype.name)
        }
    }

    private fun getYAxisLabel(): String {
        return when (subtype) {
            RecordSubtype.GROWTH_WEIGHT -> UnitConverter.getWeightLabel(context)
            RecordSubtype.GROWTH_HEIGHT -> UnitConverter.getLengthLabel(context)
            RecordSubtype.GROWTH_HEAD -> UnitConverter.getLengthLabel(context)
            else -> throw IllegalArgumentException(subtype.name)
        }
    }

    /**
     * Formats the distance between two dates as an age, prefixed with "-" when to is before from,
     * as for x positions before birth.
     */
    private fun formatAge(from: LocalDateTime, to: LocalDateTime): String {
        val negative: Boolean
        val period: Period
        if (from.isAfter(to)) {
            negative = true
            period = Period(to, from)
        } else {
            negative = false
            period = Period(from, to)
        }
        // Normalizing turns, for example, 10 days into 1 week and 3 days, so each field stays in
        // its usual range.
        val result = period.normalizedStandard()
        val formatter: PeriodFormatter
        // Under one month it prints weeks and days, e.g. 1 week 3 days; less than one day prints
        // the birth string.
        if (result.years == 0 && result.months == 0) {
            if (result.weeks == 0 && result.days == 0) {
                return context.getString(R.string.app_birth)
            }
            formatter = PeriodFormatterBuilder()
                    .appendWeeks().appendSuffix(context.getString(R.string.app_time_w))
                    .appendDays().appendSuffix(context.getString(R.string.app_time_d))
                    .toFormatter()
        } else {
            // From one month on, days are dropped: 2 months 1 week 4 days prints only months and
            // weeks.
            formatter = PeriodFormatterBuilder()
                    .appendYears().appendSuffix(context.getString(R.string.app_time_y))
                    .appendMonths().appendSuffix(context.getString(R.string.app_time_m))
                    .appendWeeks().appendSuffix(context.getString(R.string.app_time_w))
                    .toFormatter()
        }
        return (if (negative) "-" else "") + formatter.print(result)
    }
}
