/*
 * Opens the editor for a baby record. open builds a new record of a type with a default subtype
 * and that subtype's unit, while edit passes an existing record. editorFor maps each record type
 * to its editor, which is shown through Showable; gallery and NONE have no editor and throw
 * IllegalArgumentException.
 */
package com.tormero.babytracker.util

import android.app.Activity
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.ui.tools.common.Showable
import com.tormero.babytracker.ui.tools.diapering.DiaperingEditor
import com.tormero.babytracker.ui.tools.feeding.FeedingEditorDialog
import com.tormero.babytracker.ui.tools.growth.GrowthDialog
import com.tormero.babytracker.ui.tools.healthinput.HealthEditorDialog
import com.tormero.babytracker.ui.tools.leisure.LeisureEditor
import com.tormero.babytracker.ui.tools.pump.PumpEditorDialog
import com.tormero.babytracker.ui.tools.sleeping.SleepingEditor
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

/** Opens the editor of a record type: for a new record (the tool's add button) or for a record of the list. */
object QuickAddLauncher {

    @JvmStatic
    @JvmOverloads
    fun open(activity: Activity, type: RecordType, subtype: RecordSubtype = defaultSubtype(type), date: LocalDate? = null) {
        // With a date, the current clock time is placed on that day, e.g. the 3rd given at 14:20
        // gives the 3rd at 14:20; without one the record starts now.
        val record = BabyRecord(type, date?.toLocalDateTime(LocalTime.now()) ?: LocalDateTime(), subtype = subtype, unit = UnitConverter.unitFor(subtype))
        // A new sleep record starts with a 15 minute span, e.g. 22:00 to 22:15, so its editor
        // opens with an end time.
        if (type == RecordType.SLEEPING) record.toDate = record.fromDate.plusMinutes(15)
        editorFor(activity, record).show()
    }

    @JvmStatic
    fun edit(activity: Activity, record: BabyRecord) = editorFor(activity, record).show()

    private fun editorFor(activity: Activity, record: BabyRecord): Showable = when (record.type) {
        RecordType.FEEDING -> FeedingEditorDialog(activity, record)
        RecordType.SLEEPING -> SleepingEditor(activity, record)
        RecordType.PUMP -> PumpEditorDialog(activity, record)
        RecordType.LEISURE -> LeisureEditor(activity, record)
        RecordType.HEALTH -> HealthEditorDialog(activity, record)
        // A growth record without an id is new, so the dialog gets its subtype, a null earlier
        // amount and the record; a stored record goes to the other constructor.
        RecordType.GROWTH -> if (record.id == null) GrowthDialog(activity, record.subtype, null, record) else GrowthDialog(activity, record)
        RecordType.DIAPERING -> DiaperingEditor(activity, record)
        else -> throw IllegalArgumentException(record.type.name)
    }

    /**
     * The first listed subtype of each type is its default; sleeping and the types without a list
     * get NONE.
     */
    private fun defaultSubtype(type: RecordType): RecordSubtype = when (type) {
        RecordType.FEEDING -> BabyRecord.FEEDING_SUBTYPE_VALUES[0]
        RecordType.PUMP -> BabyRecord.PUMP_SUBTYPE_VALUES[0]
        RecordType.LEISURE -> BabyRecord.LEISURE_SUBTYPE_VALUES[0]
        RecordType.HEALTH -> BabyRecord.HEALTH_SUBTYPE_VALUES[0]
        RecordType.GROWTH -> BabyRecord.GROWTH_SUBTYPE_VALUES[0]
        RecordType.DIAPERING -> BabyRecord.DIAPERING_SUBTYPE_VALUES[0]
        else -> RecordSubtype.NONE
    }
}
