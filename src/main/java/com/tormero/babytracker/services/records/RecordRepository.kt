package com.tormero.babytracker.services.records

import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.DiaperCounts
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/** The finished records of the babies (table baby_record); without a baby argument, the current baby's. */
class RecordRepository private constructor() {
    /**
     * Looked up on each access rather than kept in a field.
     */
    private val dao get() = AppDatabase.getInstance().recordDao
    private val babies get() = BabyRepository.getInstance()

    /** Saves the record, for the current baby unless it belongs to one already. */
    fun save(record: BabyRecord) {
        // A record built without a baby goes to whichever baby is current at save time.
        if (record.babyId == null) record.babyId = babies.currentBabyId()
        dao.save(record)
    }

    fun delete(record: BabyRecord) = dao.delete(record)

    /** The records of the type that overlap the period (at most 10). */
    fun findRecords(type: RecordType, from: LocalDateTime, to: LocalDateTime): List<BabyRecord> =
        dao.findOverlapping(babies.currentBabyId(), type, from, to)

    /** The latest records of the type, newest first. */
    @JvmOverloads
    fun findRecords(type: RecordType, limit: Int, babyId: String = babies.currentBabyId()): List<BabyRecord> =
        dao.findRecentByType(babyId, type, limit)

    /**
     * The newest record of the type, or null when there is none.
     */
    fun latest(type: RecordType): BabyRecord? = findRecords(type, 1).firstOrNull()

    /**
     * The baby default is the current baby, resolved at each call; it throws if the stored id
     * names no baby.
     */
    @JvmOverloads
    fun findRecords(types: List<RecordType>? = null, subtypes: List<RecordSubtype>? = null,
                    categories: List<MilkType>? = null, from: LocalDateTime? = null, to: LocalDateTime? = null,
                    asc: Boolean = false, limit: String? = null, baby: Baby = babies.currentBaby): List<BabyRecord> =
        dao.queryRecords(types, subtypes, categories, from, to, asc, limit, baby.id!!)

    /**
     * Counts cover the current baby only.
     */
    fun countDiapers(from: LocalDate, to: LocalDate): DiaperCounts =
        dao.getDiaperCounts(babies.currentBabyId(), from, to)

    /** How many records the current baby has. */
    fun recordCount(): Int = dao.countRecords(babies.currentBabyId(), null)

    companion object {
        private var repository: RecordRepository? = null

        // Created on first call and then reused.
        fun getInstance(): RecordRepository = repository ?: RecordRepository().also { repository = it }
    }
}
