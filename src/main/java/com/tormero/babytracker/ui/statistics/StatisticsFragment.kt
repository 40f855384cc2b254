/*
 * Statistics tab where a row of record-type buttons and a period selector decide which cards fill
 * one vertical container. The chosen type is kept in AppSettings.lastOpenedChart and the period in
 * days. Any change to either, and each event for records, baby selection, baby info or units, runs
 * showCards. showCards discards all cards and rebuilds them from freshly loaded records, except
 * for growth, whose cards load their own data.
 */
package com.tormero.babytracker.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.events.AppEvent.EventNames
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.events.EventListener
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.statistics.diapering.DiaperingCountChart
import com.tormero.babytracker.ui.statistics.diapering.DiaperingTableView
import com.tormero.babytracker.ui.statistics.growth.EditChildDataCard
import com.tormero.babytracker.ui.statistics.growth.GrowthProjectionChart
import com.tormero.babytracker.ui.statistics.feeding.FeedingDurationChart
import com.tormero.babytracker.ui.statistics.feeding.FeedingTableView
import com.tormero.babytracker.ui.statistics.common.AmountBarChartView
import com.tormero.babytracker.ui.statistics.common.StatisticsData
import com.tormero.babytracker.ui.statistics.common.ChartHelper
import com.tormero.babytracker.ui.statistics.common.ScheduleChart
import com.tormero.babytracker.ui.statistics.common.ScheduleChartExpandedFragment
import com.tormero.babytracker.ui.statistics.leisure.ExperimentalStatisticsTableCard
import com.tormero.babytracker.ui.statistics.sleeping.ExperimentalTableCard
import com.tormero.babytracker.util.RecordSplitter
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import com.tormero.babytracker.ui.statistics.pump.PumpTableCard

/** Tab 1 of the main screen: the cards and charts of the chosen record type over the chosen period. */
class StatisticsFragment : Fragment(), EventListener {

    private val settings = AppSettings.factory.getInstance()
    private val eventBus = EventBus.getInstance()
    private lateinit var cards: LinearLayout
    /**
     * Length of the period in days, counted back from today: 1, 7 or 30. It stays 7 until the
     * period selector changes.
     */
    private var days = 7

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.statistics_fragment, container, false)
        cards = root.findViewById(R.id.cardsContainer)
        val typeSelector = root.findViewById<RadioGroup>(R.id.typeSelector)
        // Buttons appear in the order of types, and the one matching the stored chart type starts
        // checked. A click stores the type before rebuilding, so the choice is still selected on
        // the next visit.
        for (type in types) {
            val button = RadioButton(inflater.context)
            button.text = getString(typeLabel(type))
            button.setCompoundDrawablesWithIntrinsicBounds(ChartHelper.INSTANCE.getActivityDrawable(inflater.context, type), null, null, null)
            typeSelector.addView(button)
            button.isChecked = type == settings.lastOpenedChart
            button.setOnClickListener {
                settings.lastOpenedChart = type
                showCards()
            }
        }
        // Any checked id other than today or month counts as a week.
        root.findViewById<RadioGroup>(R.id.periodSelector).setOnCheckedChangeListener { _, id ->
            days = when (id) {
                R.id.periodToday -> 1
                R.id.periodMonth -> 30
                else -> 7
            }
            showCards()
        }
        showCards()
        // Subscribed here and unsubscribed in onDestroyView, so events reach the fragment only
        // while its cards container belongs to a live view.
        eventBus.subscribe(this, *EventNames.recordEvents, EventNames.babySelected(), EventNames.babyInfoChanged(), EventNames.unitsChanged)
        return root
    }

    override fun onDestroyView() {
        eventBus.unsubscribe(this)
        super.onDestroyView()
    }

    /** Records, the baby or the units changed: the figures are read again. */
    override fun onEvent(eventName: String) {
        showCards()
    }

    private fun typeLabel(type: RecordType) = when (type) {
        RecordType.NONE -> R.string.statistics_type_summary
        RecordType.GROWTH -> R.string.statistics_type_growth
        else -> ChartHelper.INSTANCE.getActivityLabelRes(type, RecordSubtype.NONE)
    }

    /**
     * Rebuilds from scratch. Growth gets an edit card plus one projection chart per growth
     * subtype. Any other type gets a schedule card first, then the type's own cards, while the
     * summary (NONE) and unlisted types get only the schedule card.
     */
    private fun showCards() {
        val context = cards.context
        val type = settings.lastOpenedChart
        cards.removeAllViews()
        if (type == RecordType.GROWTH) {
            cards.addView(EditChildDataCard(context, null))
            for (subtype in BabyRecord.GROWTH_SUBTYPE_VALUES) {
                cards.addView(GrowthProjectionChart(subtype, false, context))
            }
            return
        }
        val data = loadData(type)
        cards.addView(createScheduleCard(data))
        val views = when (type) {
            RecordType.FEEDING -> listOf(FeedingTableView(context, null).apply { setData(data) },
                FeedingDurationChart(context, null).apply { setData(data) },
                AmountBarChartView(context, null).apply { setData(data) })
            RecordType.SLEEPING -> listOf(ExperimentalTableCard(context, null).apply { setData(data) })
            RecordType.DIAPERING -> listOf(DiaperingTableView(context, null).apply { setData(data) },
                DiaperingCountChart(context).apply { setData(data) })
            RecordType.PUMP -> listOf(PumpTableCard(context, null).apply { setData(data) },
                AmountBarChartView(context, null).apply { setData(data) })
            RecordType.LEISURE -> listOf(ExperimentalStatisticsTableCard(context, null).apply { setData(data) })
            else -> emptyList()
        }
        views.forEach { cards.addView(it) }
    }

    /** The records of the period, cut at midnight; the duration cards take only finished sleep, pump and leisure records. */
    private fun loadData(type: RecordType): StatisticsData {
        // Example with 7 days and today the 10th: start is the 4th and end the 10th. The query
        // runs from the 3rd at 00:00 to the 11th at 00:00, so the day before the period is fetched
        // too, and after splitting at midnight only the parts within the 4th to the 10th are kept.
        val end = LocalDate()
        val start = end.minusDays(days - 1)
        // The summary reads sleeping, leisure, feeding and diapering records together.
        val recordTypes = if (type == RecordType.NONE) summaryTypes else listOf(type)
        val found = RecordRepository.getInstance().findRecords(recordTypes,
            from = start.minusDays(1).toLocalDateTime(LocalTime.MIDNIGHT),
            to = end.plusDays(1).toLocalDateTime(LocalTime.MIDNIGHT))
        val splitter = RecordSplitter.instance
        val records = splitter.filterByDateRange(splitter.splitAtMidnight(found), start, end)
            .filter { it.toDate != null || it.type !in timedTypes }
        return StatisticsData(type, start, end, records)
    }

    private fun createScheduleCard(data: StatisticsData): View {
        // Inflated against cards to get its layout parameters but not attached, because showCards
        // adds it.
        val card = layoutInflater.inflate(R.layout.statistics_schedule_card, cards, false)
        card.findViewById<TextView>(R.id.title).text = ChartHelper.INSTANCE.getScheduleChartLabel(card.context, data.type)
        card.findViewById<ScheduleChart>(R.id.scheduleChartView).setChartData(data, false)
        card.findViewById<View>(R.id.explore_button).setOnClickListener {
            // The expanded view gets the same StatisticsData the card was drawn from, not a fresh
            // load.
            ScheduleChartExpandedFragment.newInstance(data).show(requireActivity())
        }
        return card
    }

    /**
     * types sets the button order, and timedTypes lists the kinds whose unfinished records
     * loadData leaves out.
     */
    companion object {
        private val types = listOf(RecordType.FEEDING, RecordType.SLEEPING, RecordType.DIAPERING, RecordType.PUMP,
            RecordType.GROWTH, RecordType.LEISURE, RecordType.NONE)
        private val summaryTypes = listOf(RecordType.SLEEPING, RecordType.LEISURE, RecordType.FEEDING, RecordType.DIAPERING)
        private val timedTypes = listOf(RecordType.SLEEPING, RecordType.PUMP, RecordType.LEISURE)
    }
}
