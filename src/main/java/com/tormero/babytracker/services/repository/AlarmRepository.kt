/*
 * Reads and saves the per-baby reminder rows through the alarm DAO, using the current baby when
 * none is given.
 */
package com.tormero.babytracker.services.repository

import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.Alarm
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.services.baby.BabyRepository

/** The reminder settings (table alarm), one per alarm type and baby. */
class AlarmRepository private constructor() {
    private val dao get() = AppDatabase.getInstance().alarmDao

    /**
     * Asserts that the row exists, so a missing alarm for that type and baby throws instead of
     * returning null.
     */
    @JvmOverloads
    fun getAlarm(type: AlarmType, baby: Baby = BabyRepository.getInstance().currentBaby): Alarm =
        dao.findByType(baby.id!!, type)!!

    fun save(alarm: Alarm) {
        if (alarm.babyId == null) alarm.babyId = BabyRepository.getInstance().currentBabyId()
        dao.save(alarm)
    }

    companion object {
        private var repository: AlarmRepository? = null

        fun getInstance(): AlarmRepository = repository ?: AlarmRepository().also { repository = it }
    }
}
