package com.tormero.babytracker.services.repository

import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.services.baby.BabyRepository
import org.joda.time.LocalDate

/** The day notes of the babies; without a baby argument, the current baby's. */
class NoteRepository private constructor() {
    private val dao get() = AppDatabase.getInstance().noteDao
    private val babyId get() = BabyRepository.getInstance().currentBabyId()

    fun getNote(date: LocalDate): Note? = dao.findNotes(babyId, date, date).firstOrNull()
    fun getNotes(min: LocalDate, max: LocalDate): List<Note> = dao.findNotes(babyId, min, max)
    fun getNotes(baby: Baby): List<Note> = dao.findNotes(baby.id!!, null, null)

    /** Saves the note of its day for the current baby; an empty text deletes it. */
    fun save(note: Note) {
        val saved = getNote(note.date)
        if (saved != null) note.id = saved.id
        note.babyId = babyId
        if (note.text.isNullOrEmpty()) { if (note.id != null) dao.delete(note) } else dao.save(note)
    }

    companion object {
        private var repository: NoteRepository? = null

        fun getInstance(): NoteRepository = repository ?: NoteRepository().also { repository = it }
    }
}
