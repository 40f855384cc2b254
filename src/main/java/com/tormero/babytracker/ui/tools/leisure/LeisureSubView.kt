/*
 * Shows and drives the running leisure session. On construction it resumes the timer and the
 * details text from the active leisure record, if there is one. start() opens a new session with
 * the subtype last set through setSubtype() and reports it through the callback. Typed details are
 * written to the session after a debounce. The Finish button stops the timer and the session,
 * hides the keyboard and calls onClosed.
 */
package com.tormero.babytracker.ui.tools.leisure

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.ui.common.RoundedButtonView
import com.tormero.babytracker.ui.tools.common.EditorActionListener
import com.tormero.babytracker.ui.tools.common.ElapsedTimer
import com.tormero.babytracker.ui.tools.common.SubViewCallback
import com.tormero.babytracker.util.DebouncedTextWatcher
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.RecordStyles
import com.tormero.babytracker.util.TimeUtils

/** The running leisure session: its subtype, timer, details and the Finish button. */
class LeisureSubView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val sessions = SessionRepository.getInstance()
    /**
     * This is the default subtype if setSubtype() is not called before start().
     */
    private var subtype = RecordSubtype.LEISURE_TUMMY
    private val timer: ElapsedTimer
    private val detailsField: EditText
    var callback: SubViewCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.leisure_active, this, true)
        timer = ElapsedTimer(findViewById(R.id.timerText))
        findViewById<android.view.View>(R.id.actionButton).setOnClickListener { finish() }
        detailsField = findViewById(R.id.details)
        detailsField.setOnEditorActionListener(EditorActionListener())
        // The watcher is added only after this block, so restoring saved details does not write
        // them back to the session.
        sessions.findActiveRecord(RecordType.LEISURE)?.let {
            timer.start(it.fromDate)
            detailsField.setText(it.details)
        }
        detailsField.addTextChangedListener(DebouncedTextWatcher { sessions.setDetails(RecordType.LEISURE, it) })
    }

    fun setSubtype(subtype: RecordSubtype) {
        this.subtype = subtype
        val button = findViewById<RoundedButtonView>(R.id.typeButton)
        button.setTitle(RecordFormatter.getSubtypeShortLabel(context, subtype))
        button.setCircleIcon(RecordStyles.subtypeIcon(context, subtype))
    }

    fun start() {
        // The timer counts from the start date of the record just created.
        timer.start(sessions.startRecord(RecordType.LEISURE, subtype).fromDate)
        callback?.onTrackingStarted()
    }

    private fun finish() {
        timer.stop()
        sessions.stopRecord(RecordType.LEISURE)
        TimeUtils.hideKeyboard(detailsField, context)
        callback?.onClosed()
    }

    /**
     * Only the display timer stops when the view leaves the window; the session itself keeps
     * running.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.stop()
    }
}
