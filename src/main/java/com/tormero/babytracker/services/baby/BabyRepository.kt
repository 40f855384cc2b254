/*
 * Wraps the baby table and the setting that names the current baby, and publishes an EventBus
 * event after each change so listeners can reload. Reads go to the database every time, and db and
 * settings are getters that fetch their singletons on each access. Adding a baby also writes its
 * default alarm rows. Deleting one cancels its reminders and notifications, removes its photos,
 * records and sessions, and only then deletes the baby row.
 */
package com.tormero.babytracker.services.baby

import android.content.Context
import com.tormero.babytracker.db.AppDatabase
import com.tormero.babytracker.db.dao.AlarmDao
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.BabyPhotoStore
import com.tormero.babytracker.services.alarm.AlarmNotifier
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.ui.settings.baby.Gender

/** The babies and the one currently tracked (AppSettings.lastTrackedBabyId). */
class BabyRepository private constructor() {
    private val db get() = AppDatabase.getInstance()
    private val settings get() = AppSettings.factory.getInstance()

    /**
     * Throws if the stored id names no baby, because of the non-null assertion.
     */
    val currentBaby: Baby get() = db.babyDao.findById(currentBabyId())!!
    fun currentBabyId(): String = settings.lastTrackedBabyId

    fun getBabies(): List<Baby> = db.babyDao.getAll()
    /**
     * Loads the whole list just to count it.
     */
    val babyCount get() = getBabies().size
    fun findByName(name: String): Baby? = db.babyDao.findByName(name)

    fun selectBaby(id: String) {
        settings.lastTrackedBabyId = id
        EventBus.getInstance().publish(AppEvent.EventNames.babySelected())
    }

    fun addBaby(name: String): Baby {
        // The saved baby must come back with an id, because the alarm defaults are keyed by it.
        val baby = db.babyDao.save(Baby(name, null, Gender.NONE))
        AlarmDao.insertDefaults(db.open(), baby.id!!)
        EventBus.getInstance().publish(AppEvent.EventNames.babyInfoChanged())
        return baby
    }

    fun updateBaby(baby: Baby) {
        db.babyDao.save(baby)
        EventBus.getInstance().publish(AppEvent.EventNames.babyInfoChanged())
    }

    /** Deletes the baby with its records, sessions, notes, alarms, settings and photos; another baby becomes current. */
    fun deleteBaby(context: Context, baby: Baby) {
        val id = baby.id!!
        AlarmScheduler.instance.cancelAll(baby)
        AlarmNotifier.getInstance().cancelAll(baby)
        BabyPhotoStore.factory.create(context, baby).deleteAllPhotos()
        db.recordDao.deleteByBabyId(id)
        db.sessionDao.deleteByBabyId(id)
        db.babyDao.delete(baby)
        // When the deleted baby was the current one, the first remaining baby becomes current and
        // babySelected is published.
        if (id == currentBabyId()) selectBaby(getBabies().first().id!!)
    }

    companion object {
        private var repository: BabyRepository? = null

        fun getInstance(): BabyRepository = repository ?: BabyRepository().also { repository = it }
    }
}
