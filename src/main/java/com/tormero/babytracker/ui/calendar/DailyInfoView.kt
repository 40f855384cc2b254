/*
 * Shows the details of one day: a date heading, a daily summary and that day's note. Tapping the
 * summary or the note opens the matching editor for that day. setDate is the only entry point and
 * rebuilds every part of the panel; the init block calls it with today so the panel is never
 * blank.
 */
package com.tormero.babytracker.ui.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.services.LocalesManager
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.repository.NoteRepository
import com.tormero.babytracker.ui.home.DailySummaryView
import com.tormero.babytracker.ui.notes.NoteEditorFactory
import com.tormero.babytracker.util.ui.FragmentNavigator
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class DailyInfoView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val tracker = AnalyticsTracker.getInstance()

    private var date: LocalDate = LocalDate()

    private val noteRepository = NoteRepository.getInstance()
    /**
     * Each access looks the view up again, so none of these can be used until the init block has
     * inflated the layout.
     */
    private val dailySummaryView: DailySummaryView get() = findViewById(R.id.dailySummaryView)
    private val dailySummaryContainer: View get() = findViewById(R.id.dailySummaryContainer)
    private val dateView: TextView get() = findViewById(R.id.dateView)
    private val noteContainer: View get() = findViewById(R.id.noteContainer)
    private val noteText: TextView get() = findViewById(R.id.noteText)

    init {
        LayoutInflater.from(context).inflate(R.layout.daily_info_view, this, true)
        setDate(LocalDate())
    }

    fun setDate(date: LocalDate) {
        dailySummaryView.setDate(date)

        // This check depends on setDate having run on the summary first, so the count belongs to
        // the new date; with zero items the whole container is hidden.
        dailySummaryContainer.visibility = if (dailySummaryView.itemsCount > 0) View.VISIBLE else View.GONE

        dateView.text = formatDate(date)

        bindClickListeners(date)
    }

    private fun bindClickListeners(selected: LocalDate) {
        date = selected
        // Both listeners capture the date being shown, and each call replaces the previous
        // listeners.
        noteContainer.setOnClickListener { showNoteEditor(selected) }
        dailySummaryContainer.setOnClickListener { showDailyEditor(selected) }

        val note = noteRepository.getNote(selected)
        // A missing note sets the text to null, which clears it, so the previous day's note does
        // not remain on screen.
        noteText.text = note?.text
    }

    private fun showNoteEditor(date: LocalDate) {
        val fragment = NoteEditorFactory.create(date)
        tracker.trackEvent("note_editor", AnalyticsAction.OPEN, date.toString())
        // The cast requires the view's context to be a FragmentActivity.
        FragmentNavigator.show(fragment, context as FragmentActivity)
    }

    private fun showDailyEditor(date: LocalDate) {
        val activity = context as FragmentActivity
        tracker.trackEvent("daily_editor", AnalyticsAction.OPEN, date.toString())
        FragmentNavigator.show(DailyInfoFragment.factory.create(date), activity)
    }

    private fun formatDate(date: LocalDate): String {
        // English puts the month first, for example "March 5"; every other language gives "5
        // March".
        val pattern = if (LocalesManager.getInstance().isEnglish()) "MMMM d" else "d MMMM"
        val fmt = DateTimeFormat.forPattern(pattern)
        return fmt.print(date)
    }
}
