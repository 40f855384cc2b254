package com.tormero.babytracker.ui.tools

import androidx.fragment.app.Fragment
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.ui.tools.diapering.DiaperingFragment
import com.tormero.babytracker.ui.tools.feeding.FeedingFragment
import com.tormero.babytracker.ui.tools.gallery.MonthlyPhotosFragment
import com.tormero.babytracker.ui.tools.growth.GrowthFragment
import com.tormero.babytracker.ui.tools.healthinput.HealthFragment
import com.tormero.babytracker.ui.tools.leisure.LeisureFragment
import com.tormero.babytracker.ui.tools.pump.PumpFragment
import com.tormero.babytracker.ui.tools.sleeping.SleepingFragment
import com.tormero.babytracker.util.TimeUtils
import org.joda.time.LocalDateTime

/** Groups feedings into sessions: records less than 30 minutes apart (e.g. left, then right breast) are one session. */
object SessionGrouper {
    private const val sessionGapMillis = 30 * 60 * 1000L

    /** The sessions, newest first, each with its records newest first. */
    fun group(records: List<BabyRecord>): ArrayList<ArrayList<BabyRecord>> {
        val sessions = ArrayList<ArrayList<BabyRecord>>()
        var sessionStart: LocalDateTime? = null
        for (record in records.sortedByDescending { it.fromDate }) {
            val end = record.toDate ?: record.fromDate
            if (sessionStart == null || TimeUtils.millisBetweenLocal(end, sessionStart) > sessionGapMillis) {
                sessions.add(ArrayList())
            }
            sessions.last().add(record)
            sessionStart = record.fromDate
        }
        return sessions
    }

    fun groupSessions(records: List<BabyRecord>) = group(records)

    /** The records of the baby's feeding session number [index] (0: the latest), newest first. */
    @JvmOverloads
    fun groupRecords(index: Int = 0, baby: Baby = BabyRepository.getInstance().currentBaby): List<BabyRecord> =
        group(RecordRepository.getInstance().findRecords(listOf(RecordType.FEEDING), baby = baby))
            .getOrElse(index) { ArrayList() }

    /** The tool screen of a record type (the home screen's eight tool buttons). */
    fun createFragment(type: RecordType): Fragment = when (type) {
        RecordType.FEEDING -> FeedingFragment()
        RecordType.SLEEPING -> SleepingFragment()
        RecordType.DIAPERING -> DiaperingFragment()
        RecordType.LEISURE -> LeisureFragment()
        RecordType.GROWTH -> GrowthFragment()
        RecordType.PUMP -> PumpFragment()
        RecordType.HEALTH -> HealthFragment()
        RecordType.GALLERY -> MonthlyPhotosFragment()
        RecordType.NONE -> throw IllegalArgumentException("no tool for $type")
    }
}
