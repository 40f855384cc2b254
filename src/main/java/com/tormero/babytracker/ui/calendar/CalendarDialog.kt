package com.tormero.babytracker.ui.calendar

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.util.QuickAddLauncher
import com.tormero.babytracker.util.RecordFormatter
import org.joda.time.LocalDate

/** Adds a record for a chosen day: pick the record type, then its editor opens for a new record of that day. */
class CalendarDialog(private val context: Context) {

    private val types = arrayOf(
        RecordType.FEEDING, RecordType.SLEEPING, RecordType.DIAPERING, RecordType.LEISURE,
        RecordType.PUMP, RecordType.GROWTH, RecordType.HEALTH
    )

    fun show(date: LocalDate) {
        AlertDialog.Builder(context)
            .setTitle(R.string.calendar_add_record)
            .setItems(types.map { RecordFormatter.getTypeLabel(context, it) }.toTypedArray()) { _, which ->
                QuickAddLauncher.open(context as Activity, types[which], date = date)
            }
            .setNegativeButton(R.string.app_cancel, null)
            .show()
    }
}
