package com.tormero.babytracker.services.records

import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import org.joda.time.LocalDateTime

/** The records in progress (table baby_session): at most one per type and baby; stopping one makes it a record. */
class SessionRepository private constructor() {
    private val dao get() = AppDatabase.getInstance().sessionDao
    private val babies get() = BabyRepository.getInstance()

    /** Starts a session of the type for the current baby, replacing the one in progress. */
    @JvmOverloads
    fun startRecord(type: RecordType, subtype: RecordSubtype = RecordSubtype.NONE): BabyRecord {
        val babyId = babies.currentBabyId()
        // Deleting first keeps at most one session per type and baby.
        dao.deleteByTypeAndBaby(type, babyId)
        // Starts now and has no end date until stopRecord.
        val record = BabyRecord(type, LocalDateTime(), null, subtype)
        record.babyId = babyId
        return dao.save(record)
    }

    /** Ends the session of the type now and saves it as a record. */
    fun stopRecord(type: RecordType): BabyRecord? {
        // With no session in progress, nothing is saved and null is returned.
        val record = findActiveRecord(type) ?: return null
        // The session row goes first; the record keeps its babyId, so RecordRepository does not
        // reassign it.
        dao.deleteByTypeAndBaby(type, record.babyId!!)
        record.toDate = LocalDateTime()
        // The session's id is cleared so that the record does not carry it into baby_record.
        record.id = null
        RecordRepository.getInstance().save(record)
        return record
    }

    @JvmOverloads
    fun findActiveRecord(type: RecordType, baby: Baby = babies.currentBaby): BabyRecord? =
        dao.findByTypeAndBaby(type, baby.id!!)

    fun setDetails(type: RecordType, details: String) {
        // With no session of this type, the call does nothing.
        val record = findActiveRecord(type) ?: return
        record.details = details
        dao.save(record)
    }

    fun saveAmount(type: RecordType, amount: Double, unit: MeasureUnit) {
        val record = findActiveRecord(type) ?: return
        record.amount = amount
        record.unit = unit
        dao.save(record)
    }

    /** How many sessions the current baby has in progress. */
    fun count(): Int = dao.countByBaby(babies.currentBabyId())

    companion object {
        private var repository: SessionRepository? = null

        fun getInstance(): SessionRepository = repository ?: SessionRepository().also { repository = it }
    }
}
