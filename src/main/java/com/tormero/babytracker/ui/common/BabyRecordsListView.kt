/*
 * A RecyclerView that lists the current baby's records from RecordRepository for a filter the
 * caller sets, with day headers mixed into a single item list. Callers set the types, optional
 * subtypes and a date range, then call refresh, which queries the records and rebuilds the items.
 * The inner adapter shows each LocalDate item as a header and each BabyRecord as a row. While
 * attached, the view listens for record events on the EventBus and refreshes itself once types are
 * set.
 */
package com.tormero.babytracker.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.events.EventListener
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.util.QuickAddLauncher
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.RecordStyles
import com.tormero.babytracker.util.TimeUtils
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/** The records of the given types (and subtypes, dates), newest first, under day headers; a tap opens the record's editor. */
class BabyRecordsListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), EventListener {
    private var types: List<RecordType> = emptyList()
    private var subtypes: List<RecordSubtype>? = null
    private var from: LocalDateTime? = null
    private var to: LocalDateTime? = null
    /**
     * Holds LocalDate headers and BabyRecord rows in display order; the adapter reads it directly,
     * so every change must be followed by a notify call.
     */
    private val items = ArrayList<Any>()
    /**
     * Read on each bind, so a change shows as rows are bound again.
     */
    var showTimeline = true
    /**
     * Read only during refresh, so a change shows after the next refresh.
     */
    var showHeaders = true

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = RecordsAdapter()
    }

    /**
     * The setters only store the filter; nothing reloads until refresh is called or a record event
     * arrives.
     */
    fun setTypes(vararg types: RecordType) {
        this.types = types.toList()
    }

    fun setSubtypes(vararg subtypes: RecordSubtype) {
        this.subtypes = subtypes.toList()
    }

    fun clearSubtypes() {
        subtypes = null
    }

    fun setDateRange(from: LocalDateTime, to: LocalDateTime) {
        this.from = from
        this.to = to
    }

    fun clearRecords() {
        items.clear()
        adapter?.notifyDataSetChanged()
    }

    fun refresh() {
        items.clear()
        var day: LocalDate? = null
        for (record in RecordRepository.getInstance().findRecords(types, subtypes, null, from, to)) {
            // Adds a header whenever a record's start day differs from the previous one. With
            // records newest first, 9 May 10:00, 9 May 08:00 and 8 May 23:00 give header 9 May,
            // two rows, header 8 May, one row.
            if (showHeaders && record.fromDate.toLocalDate() != day) {
                day = record.fromDate.toLocalDate()
                items.add(day)
            }
            items.add(record)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getInstance().subscribe(this, *AppEvent.EventNames.recordEvents)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().unsubscribe(this)
    }

    override fun onEvent(event: String) {
        // Ignores events until setTypes has given a filter, so a list with no types set is never
        // reloaded.
        if (types.isNotEmpty()) refresh()
    }

    private fun openEditor(record: BabyRecord) {
        var context = context
        // Unwraps ContextWrapper layers until it reaches an Activity; if none is found, the tap
        // does nothing.
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        if (context is Activity) QuickAddLauncher.edit(context, record)
    }

    private inner class RecordsAdapter : Adapter<ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * View type 1 marks record rows and 0 marks headers; onCreateViewHolder picks the layout
         * from it.
         */
        override fun getItemViewType(position: Int) = if (items[position] is BabyRecord) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = if (viewType == 1) R.layout.records_list_item else R.layout.records_list_header
            return object : ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = holder.itemView
            val item = items[position]
            if (item !is BabyRecord) {
                (view as TextView).text = TimeUtils.formatFullDate(item as LocalDate)
                return
            }
            view.findViewById<View>(R.id.timeline).visibility = if (showTimeline) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.timeline).setBackgroundColor(RecordStyles.recordColor(context, item))
            view.findViewById<ImageView>(R.id.recordIcon).setImageDrawable(RecordStyles.icon(context, item.type, item.subtype))
            val is24Hour = DateFormat.is24HourFormat(context)
            view.findViewById<TextView>(R.id.recordTime).text = item.format(is24Hour)
            view.findViewById<TextView>(R.id.recordText).text = RecordFormatter.describe(context, item)
            view.setOnClickListener { openEditor(item) }
        }
    }
}
