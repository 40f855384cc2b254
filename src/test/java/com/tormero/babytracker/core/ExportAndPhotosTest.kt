/*
 * Covers CSV export, BackgroundAsyncTask and BabyPhotoStore. The export and task tests replace the
 * AsyncTask executor so each job runs on the calling thread. They then idle the main looper so
 * completion callbacks run before the assertions. The export test names the current baby, saves a
 * bottle feeding and two notes with embedded quotes, and registers a mail handler. It then checks
 * the zip in files/export, its CSV quoting, and the chooser the exporter starts. The photo test
 * saves, exports and deletes a monthly photo made from a 4x4 bitmap.
 */
package com.tormero.babytracker.core

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MeasureUnit
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.BabyPhotoStore
import com.tormero.babytracker.services.CsvExporter
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.services.repository.NoteRepository
import com.tormero.babytracker.util.BackgroundAsyncTask
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class ExportAndPhotosTest {

    @Test
    fun csvExportZipsEachBabysRecordsAndNotesAndOffersThemByEmail() {
        CoreTestApp.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val babies = BabyRepository.getInstance()
        babies.updateBaby(babies.currentBaby.apply { name = "Anna" })
        RecordRepository.getInstance().save(BabyRecord(RecordType.FEEDING, LocalDateTime(2024, 3, 10, 9, 0), null,
            RecordSubtype.BOTTLE, MilkType.FORMULA, 120.0, MeasureUnit.MILLILITRES, "the \"big\" bottle"))
        NoteRepository.getInstance().save(Note(LocalDate(2024, 3, 10), "first tooth"))
        NoteRepository.getInstance().save(Note(LocalDate(2024, 3, 11), "said \"mama\""))
        // Registers an activity that resolves a SENDTO mailto intent, giving the package manager a
        // mail handler to report during export.
        val mail = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.mail"; name = "org.mail.Compose" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null)), mail)
        // Running each job inline makes the background work finish inside startExport. The idle
        // that follows delivers the result the paused looper would otherwise hold.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }

        CsvExporter(activity).startExport()
        ShadowLooper.idleMainLooper()

        // The zip is named after the baby and sits under files/export, so "Anna" gives
        // export/Anna.zip.
        ZipFile(File(activity.filesDir, "export/Anna.zip")).use { zip ->
            val records = zip.getInputStream(zip.getEntry("BabyRecords.csv")).reader().readText()
            // Each field is quoted, and the date is written as day, short month and year, followed
            // by the time.
            assertTrue(records, records.contains("\"Feeding\",\"Bottle\",\"10-Mar-2024 "))
            // CSV quoting doubles each inner quote. The details the "big" bottle become the
            // ""big"" bottle inside a field that joins amount, milk type and details with commas.
            assertTrue(records, records.contains("\"120ml, formula, the \"\"big\"\" bottle\""))
            val notes = zip.getInputStream(zip.getEntry("Notes.csv")).reader().readText()
            assertTrue(notes.contains("\"10-Mar-2024\",\"first tooth\""))
            assertTrue(notes, notes.contains("\"11-Mar-2024\",\"said \"\"mama\"\"\""))
        }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // single() requires exactly one attachment: the zip, offered as a content URI under the
        // app's FileProvider authority.
        val uri = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals("com.tormero.babytracker.fileprovider", uri.authority)
    }

    @Test
    fun aBackgroundTaskStartedWithoutArgumentsDoesItsWork() {
        CoreTestApp.start()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        var saved = false
        var done = false
        // execute() with no arguments must still run the work lambda and then the completion
        // handler. saved proves the first, done the second.
        BackgroundAsyncTask { saved = true }.setCompletionHandler { done = true }.execute()
        ShadowLooper.idleMainLooper()
        assertTrue(saved)
        assertTrue(done)
    }

    @Test
    fun babyPhotosAreSavedExportedAndDeleted() {
        val context = CoreTestApp.start()
        val store = BabyPhotoStore.factory.create(context)
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

        store.saveMonthlyPhoto(3, bitmap)
        val photo = store.getMonthlyPhotoFile(3)
        assertTrue(photo.exists())
        // The stored name joins the current baby's id and the month number, so month 3 ends in
        // _3.jpg.
        assertEquals("monthly_photo_${BabyRepository.getInstance().currentBabyId()}_3.jpg", photo.name)

        val exported = store.exportPhoto(bitmap)
        // Unlike the stored monthly photo, the exported copy carries no baby id or month in its
        // name.
        assertEquals(File(context.filesDir, "export/monthly_photo.jpg"), exported)
        assertTrue(exported.exists())
        // The last broadcast sent through the application carries a file URI for the exported
        // copy.
        assertEquals(Uri.fromFile(exported), shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().data)

        store.deleteMonthlyPhoto(3)
        assertFalse(photo.exists())
    }
}
