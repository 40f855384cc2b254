/*
 * Exercises the record, session, note, alarm and baby repositories against the database that the
 * @Before step starts before each test. The record helper builds a record on a fixed day from
 * whole hours, saves it and returns it, so assertions can compare saved objects. The tests cover
 * overlap search, sort order, diaper counts, turning a stopped session into a record, per-baby
 * notes and alarms, and what goes with a deleted baby.
 */
package com.tormero.babytracker.core

import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.Alarm
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.services.repository.NoteRepository
import com.tormero.babytracker.services.repository.AlarmRepository
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    /**
     * These are getters, so each use calls getInstance again instead of holding an instance from
     * before the test's start.
     */
    private val records get() = RecordRepository.getInstance()
    private val babies get() = BabyRepository.getInstance()
    private val day = LocalDate(2024, 3, 10)

    @Before
    fun start() {
        CoreTestApp.start()
    }

    /**
     * record(SLEEPING, 10, 12) spans 10:00 to 12:00 on 10 March 2024. A null end hour, as in
     * record(DIAPERING, 8, null), leaves the end time unset.
     */
    private fun record(type: RecordType, from: Int, to: Int?, subtype: RecordSubtype = RecordSubtype.NONE) =
        BabyRecord(type, day.toLocalDateTime(org.joda.time.LocalTime(from, 0)),
            to?.let { day.toLocalDateTime(org.joda.time.LocalTime(it, 0)) }, subtype).also { records.save(it) }

    @Test
    fun overlapSearchFindsOnlyRecordsOfTheTypeCrossingThePeriod() {
        val nap = record(RecordType.SLEEPING, 10, 12)
        record(RecordType.SLEEPING, 13, 14)
        record(RecordType.LEISURE, 10, 12)
        // For the window 11:00 to 13:00, the 10 to 12 nap crosses it. The 13 to 14 nap only
        // touches its end and is left out, and the leisure record has another type.
        val found = records.findRecords(RecordType.SLEEPING, day.toLocalDateTime(org.joda.time.LocalTime(11, 0)),
            day.toLocalDateTime(org.joda.time.LocalTime(13, 0)))
        assertEquals(listOf(nap), found)
        // A window starting exactly at the nap's end finds nothing, so sharing a boundary instant
        // does not count as overlap.
        assertTrue(records.findRecords(RecordType.SLEEPING, nap.toDate!!, nap.toDate!!.plusHours(1)).isEmpty())
    }

    @Test
    fun recordsAndSessionsComeInTheAskedOrder() {
        val early = record(RecordType.DIAPERING, 8, null, RecordSubtype.PEE)
        val late = record(RecordType.DIAPERING, 9, null, RecordSubtype.POO)
        assertEquals(listOf(early, late), records.findRecords(listOf(RecordType.DIAPERING), asc = true))
        // Without asc the records come newest first.
        assertEquals(listOf(late, early), records.findRecords(listOf(RecordType.DIAPERING)))

        val sessions = AppDatabase.getInstance().sessionDao
        val babyId = babies.currentBabyId()
        val sleep = sessions.save(BabyRecord(RecordType.SLEEPING, early.fromDate).also { it.babyId = babyId })
        val feeding = sessions.save(BabyRecord(RecordType.FEEDING, late.fromDate).also { it.babyId = babyId })
        // The sixth argument is the ascending flag and the last is the baby id. With the other
        // arguments null, both sessions of this baby come back.
        assertEquals(listOf(sleep, feeding), sessions.queryRecords(null, null, null, null, null, true, null, babyId))
        assertEquals(listOf(feeding, sleep), sessions.queryRecords(null, null, null, null, null, false, null, babyId))
    }

    @Test
    fun sessionsOfAnUnknownBabyIdAreNotFound() {
        val sessions = AppDatabase.getInstance().sessionDao
        // No baby has the id "b1", so nothing is found and the delete returns false.
        assertNull(sessions.findByTypeAndBaby(RecordType.SLEEPING, "b1"))
        assertFalse(sessions.deleteByTypeAndBaby(RecordType.SLEEPING, "b1"))
    }

    @Test
    fun diaperCountsArePerKindWithinTheDays() {
        record(RecordType.DIAPERING, 8, null, RecordSubtype.PEE)
        record(RecordType.DIAPERING, 9, null, RecordSubtype.PEE)
        record(RecordType.DIAPERING, 10, null, RecordSubtype.PEEPOO)
        // This POO change at 00:00 on the end date is not counted, so the range stops at the start
        // of its second date.
        BabyRecord(RecordType.DIAPERING, day.plusDays(1).toLocalDateTime(org.joda.time.LocalTime.MIDNIGHT), null, RecordSubtype.POO)
            .also { records.save(it) }
        val counts = records.countDiapers(day, day.plusDays(1))
        assertEquals(2, counts.pee)
        assertEquals(0, counts.poop)
        // PEEPOO has its own count and is not added to pee or poop.
        assertEquals(1, counts.peePoop)
    }

    @Test
    fun aStoppedSessionBecomesARecord() {
        val session = SessionRepository.getInstance()
        session.startRecord(RecordType.SLEEPING)
        session.setDetails(RecordType.SLEEPING, "in the stroller")
        // One session is running, so count is 1.
        assertEquals(1, session.count())
        val record = session.stopRecord(RecordType.SLEEPING)!!
        assertNull(session.findActiveRecord(RecordType.SLEEPING))
        val saved = records.latest(RecordType.SLEEPING)!!
        // The stopped session keeps its id as a record. Details set while it ran carry over, and
        // the saved record has an end time.
        assertEquals(record.id, saved.id)
        assertEquals("in the stroller", saved.details)
        assertTrue(saved.toDate != null)
    }

    @Test
    fun notesAndAlarmSettingsAreKeptPerBaby() {
        NoteRepository.getInstance().save(Note(day, "first tooth"))
        val alarm = AlarmRepository.getInstance().getAlarm(AlarmType.FEEDING)
        alarm.enabled = true
        alarm.interval = 90
        AlarmRepository.getInstance().save(alarm)
        val first = babies.currentBaby

        val second = babies.addBaby("Ben")
        babies.selectBaby(second.id!!)
        assertNull(NoteRepository.getInstance().getNote(day))
        // After switching babies, the repositories no longer return the first baby's note, and the
        // feeding alarm shows the default 180-minute interval.
        assertEquals(180, AlarmRepository.getInstance().getAlarm(AlarmType.FEEDING).interval)

        babies.selectBaby(first.id!!)
        assertEquals("first tooth", NoteRepository.getInstance().getNotes(day, day).single().text)
        val saved: Alarm = AlarmRepository.getInstance().getAlarm(AlarmType.FEEDING)
        assertTrue(saved.enabled)
        assertEquals(90, saved.interval)
    }

    @Test
    fun aDeletedBabyGoesWithItsRecords() {
        val first = babies.currentBaby
        record(RecordType.GROWTH, 9, null, RecordSubtype.GROWTH_WEIGHT)
        SessionRepository.getInstance().startRecord(RecordType.FEEDING, RecordSubtype.LEFT_BREAST)
        val second = babies.addBaby("Ben")
        assertEquals(2, babies.babyCount)

        // Deleting the current baby makes the remaining one current and removes the first baby's
        // records and its running feeding session.
        babies.deleteBaby(org.robolectric.RuntimeEnvironment.getApplication(), first)
        assertEquals(listOf(second), babies.getBabies())
        assertEquals(second.id, babies.currentBabyId())
        assertTrue(records.findRecords(baby = first).isEmpty())
        assertNull(SessionRepository.getInstance().findActiveRecord(RecordType.FEEDING, first))
    }
}
