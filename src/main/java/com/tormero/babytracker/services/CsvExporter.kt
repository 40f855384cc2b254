/*
 * Exports each baby's records and notes as two CSV files, zips them per baby, then offers the zips
 * to an email app. The companion's show opens a confirmation dialog whose positive button builds a
 * CsvExporter and calls startExport. ExportTask shows a blocking progress dialog, runs
 * exportRecordsAndNotes on a background thread and then dismisses the dialog. For each baby,
 * records and notes are written to fixed-name CSV files under filesDir/export and packed into a
 * zip named after the baby. The list of zips goes to sendEmail, which shares them through the
 * app's FileProvider authority.
 */
package com.tormero.babytracker.services

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.MilkType
import com.tormero.babytracker.db.model.Note
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.repository.NoteRepository
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.UnitConverter
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Holds the repository singletons and one progress dialog built from the given context, so that
 * context must be able to show a dialog; every ExportTask started by this instance reuses the same
 * dialog.
 */
class CsvExporter(private val context: Context) {

    private val babyRepository: BabyRepository = BabyRepository.getInstance()
    private val noteRepository: NoteRepository = NoteRepository.getInstance()
    private val recordRepository: RecordRepository = RecordRepository.getInstance()
    private val analytics: AnalyticsTracker = AnalyticsTracker.getInstance()
    private val progressDialog: ProgressDialog = ProgressDialog(context)

    fun startExport() {
        ExportTask().execute()
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it; the
     * dialog therefore stays up for the whole export, including the launch of the email chooser.
     */
    private inner class ExportTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            exportRecordsAndNotes()
            return null
        }

        override fun onPreExecute() {
            progressDialog.setMessage(context.getString(R.string.export_progress))
            // Not cancellable, so the user cannot dismiss it while files are still being written.
            progressDialog.setCancelable(false)
            progressDialog.show()
        }

        override fun onPostExecute(result: Void?) {
            // Guards dismiss in case the dialog is no longer showing when the task ends.
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    // Lists the apps that can handle mailto links
    private fun queryEmailApps(): List<ResolveInfo> {
        // The mailto URI with a blank address only serves the query; the matching activities are
        // later targeted with ACTION_SEND_MULTIPLE in buildEmailIntent.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "-")
        return context.packageManager.queryIntentActivities(emailIntent, 0)
    }

    /**
     * Runs on the ExportTask background thread. An IOException for any baby aborts the whole loop,
     * so no email is offered at all; other exception types are not caught here.
     */
    private fun exportRecordsAndNotes() {
        try {
            // Serves both as the attachment list and as the record of names already used.
            val zipFiles = ArrayList<File>()
            for (baby in babyRepository.getBabies()) {
                // Both CSV files have fixed names, so each baby overwrites the previous baby's
                // files; they must be zipped before the loop moves to the next baby.
                val export = writeRecordsCsv(baby)
                val notes = writeNotesCsv(baby)
                val zipName = sanitizeFileName(baby.name)
                // A repeated baby name gets a counter taken from the list size plus one: babies
                // "Ann", "Ann" give Ann.zip, then, with one zip already listed, "Ann (2).zip"; a
                // third "Ann" gives "Ann (3).zip".
                val zip = exportFile(if (zipFiles.any { it.name == "$zipName.zip" }) "$zipName (${zipFiles.size + 1})" else zipName, "zip")
                zipFiles(arrayOf(export, notes), zip)
                zipFiles.add(zip)
            }
            // With no babies the list is empty and the email intents carry no attachments.
            sendEmail(zipFiles)
        } catch (e: IOException) {
            // Toasts must be shown from the main looper, and this code runs on the background
            // thread, so the message is posted there.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.export_error, Toast.LENGTH_SHORT).show() }
            CrashLogger.instance.logException(e)
            // Analytics records the failure only when the exception carries a message.
            e.message?.let {
                analytics.trackEvent(logCategory, AnalyticsAction.FAILURE, it)
            }
        }
    }

    /**
     * Blank or whitespace-only names fall back to a fixed base name; any other name is used
     * unchanged, characters included.
     */
    private fun sanitizeFileName(name: String): String {
        return if (name.isBlank()) "BabyTrackerLogs" else name
    }

    /**
     * Before Lollipop a single generic chooser is used; from Lollipop on, one explicit intent is
     * built per app found by queryEmailApps.
     */
    private fun sendEmail(zipFiles: ArrayList<File>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            sendEmailLegacy(zipFiles)
            return
        }
        val emailApps = queryEmailApps()
        val emailIntents = emailApps.map { buildEmailIntent(it, zipFiles) }.toMutableList()
        if (emailIntents.isNotEmpty()) {
            // createChooser needs one main intent, so the last app's intent is removed from the
            // list and becomes the target, and the rest become initial intents; with a single app
            // the extras array is empty.
            val chooserIntent = Intent.createChooser(emailIntents.removeAt(emailIntents.size - 1),
                    context.getString(R.string.export_send_email))
            val extraIntents = emailIntents.toTypedArray()
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents)
            context.startActivity(chooserIntent)
        } else {
            // Reached when no app handles mailto; this still runs on the background thread, hence
            // the post to the main looper.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.settings_no_email_error, Toast.LENGTH_SHORT).show() }
            analytics.trackEvent(logCategory, AnalyticsAction.FAILURE, "no_email")
        }
    }

    /**
     * Targets the app's activity directly by component name and wraps the intent in a
     * LabeledIntent with that app's label and icon, so the chooser lists it like a normal entry.
     * Each call converts every zip to a content URI again.
     */
    private fun buildEmailIntent(resolveInfo: ResolveInfo, zipFiles: ArrayList<File>): LabeledIntent {
        val contentUris = ArrayList<Uri>()
        zipFiles.forEach { contentUris.add(toContentUri(it)) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.component = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.export_data_text))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_data_title))
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris)
        return LabeledIntent(intent, resolveInfo.activityInfo.packageName, resolveInfo.loadLabel(context.packageManager), resolveInfo.icon)
    }

    private fun sendEmailLegacy(zipFiles: ArrayList<File>) {
        val contentUris = ArrayList<Uri>()
        zipFiles.forEach {
            contentUris.add(toContentUri(it))
        }
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // The email MIME type is what narrows the chooser on this path, since no explicit
        // component is set.
        emailIntent.type = "vnd.android.cursor.dir/email"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(" "))
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export_data_title))
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.export_data_text))
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.export_send_email)))
    }

    private fun toContentUri(file: File): Uri {
        // The authority must match the app's declared FileProvider, and the file must sit under
        // one of its shared paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.tormero.babytracker.fileprovider", file)
    }

    private fun writeRecordsCsv(baby: Baby): File {
        val file: File = exportFile("BabyRecords", "csv")
        val lines: List<String> = buildRecordLines(baby)
        writeLines(lines, file)
        return file
    }

    private fun writeNotesCsv(baby: Baby): File {
        val file = exportFile("Notes", "csv")
        val lines = buildNoteLines(baby)
        writeLines(lines, file)
        return file
    }

    private fun exportFile(name: String, ext: String): File {
        // Files live in an export folder under the app's private files directory, so the same name
        // always maps to the same file; for example, every baby's records go to BabyRecords.csv.
        val path = "${context.filesDir.path}/export/${name}.${ext}"
        val file = File(path)
        // mkdirs creates the folder on first use and returns false without failing once it exists;
        // an existing file is reused, and FileOutputStream truncates its content when it is
        // written.
        file.parentFile.mkdirs()
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    private fun writeLines(lines: List<String>, file: File) {
        val output = FileOutputStream(file)
        // Lines are encoded as UTF-8, and newLine writes the platform line separator after each
        // line, the last one included.
        val writer = BufferedWriter(OutputStreamWriter(output, "UTF-8"))
        lines.forEach {
            writer.write(it)
            writer.newLine()
        }
        writer.flush()
        writer.close()
    }

    private fun buildRecordLines(baby: Baby): List<String> {
        val result = ArrayList<String>()
        val records: List<BabyRecord> = recordRepository.findRecords(baby = baby)

        // The header always comes first, so an empty history still yields a one-line CSV.
        result.add(recordHeaderLine())
        result.addAll(records.map { r: BabyRecord -> formatRecordLine(r) })
        return result
    }

    private fun buildNoteLines(baby: Baby): List<String> {
        val result = ArrayList<String>()
        val notes = noteRepository.getNotes(baby)
        result.add(noteHeaderLine())
        result.addAll(notes.map { formatNoteLine(it) })
        return result
    }

    /**
     * csvRecordFormat wraps every field in double quotes; the details text has each quote doubled,
     * which is how CSV escapes a quote inside a quoted field.
     */
    private fun formatRecordLine(record: BabyRecord): String {
        val category = RecordFormatter.getTypeName(context, record)
        val subtype = RecordFormatter.getSubtypeLabelForRecord(context, record)
        val startTime = formatDateTime(record.fromDate)
        val details = formatRecordDetails(record)
        // A record without an end time repeats its start time, so FinishDate is never empty.
        val endTime = record.toDate?.let { formatDateTime(it) } ?: startTime
        return String.format(csvRecordFormat, category, subtype, startTime, endTime, details.replace("\"", "\"\""))
    }

    private fun recordHeaderLine(): String {
        return String.format(csvRecordFormat, "RecordCategory", "RecordSubCategory", "StartDate", "FinishDate", "Details")
    }

    /**
     * Joins up to three parts with ", ": the amount with its unit when positive, the lowercased
     * category label unless the category is NONE, and the details text when not null or empty.
     * firstDetail decides whether a separator is needed, so a record with only details yields just
     * that text, and a record with none yields an empty string.
     */
    private fun formatRecordDetails(record: BabyRecord): String {
        var result = ""
        var firstDetail = true
        if (record.amount > 0) {
            val amount = UnitConverter.formatWithUnit(context, record.amount, record.unit)
            result += amount
            firstDetail = false
        }
        if (record.category !== MilkType.NONE) {
            if (!firstDetail) {
                result += ", "
            }
            result += RecordFormatter.getCategoryLabel(context, record).lowercase(Locale.getDefault())
            firstDetail = false
        }
        val details = record.details
        if (!details.isNullOrEmpty()) {
            if (!firstDetail) {
                result += ", "
            }
            result += details
        }
        return result
    }

    private fun formatNoteLine(note: Note): String {
        // Notes get the date only, without a time, and their text gets the same quote doubling as
        // record details.
        return String.format(csvNoteFormat, dateFormatter.print(note.date), note.text.replace("\"", "\"\""))
    }

    private fun noteHeaderLine(): String {
        return String.format(csvNoteFormat, "Date", "Note")
    }

    /**
     * Joins the shared date pattern and the TimeUtils local time with a space. time must be
     * non-null; otherwise the !! throws NullPointerException.
     */
    private fun formatDateTime(time: LocalDateTime?): String {
        var result = ""
        result += dateFormatter.print(time) + " "
        result += TimeUtils.formatLocalTime(context, time!!.toLocalTime())
        return result
    }

    /**
     * Writes each input as an entry named by its bare file name, copying it in 2048-byte chunks
     * until read returns -1. The inner finally closes each input even if copying fails. The outer
     * finally closes the zip stream, which writes the archive's central directory. putNextEntry
     * closes the previous entry, so no explicit closeEntry is needed.
     */
    private fun zipFiles(files: Array<File>, zipFile: File) {
        val BUFFER = 2048
        val out = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))
        try {
            val buff = ByteArray(BUFFER)
            for (i in files.indices) {
                val fileInput = FileInputStream(files[i])
                val origin = BufferedInputStream(fileInput, BUFFER)
                try {
                    val entry = ZipEntry(files[i].name)
                    out.putNextEntry(entry)
                    var count: Int = origin.read(buff, 0, BUFFER)
                    while (count != -1) {
                        out.write(buff, 0, count)
                        count = origin.read(buff, 0, BUFFER)
                    }
                } finally {
                    origin.close()
                }
            }
        } finally {
            out.close()
        }
    }

    companion object {

        private val logCategory = "csv_export"
        /**
         * Every field is quoted and fields are separated by commas; notes use the same scheme with
         * two columns.
         */
        private const val csvRecordFormat   = "\"%s\",\"%s\",\"%s\",\"%s\",\"%s\""
        private const val csvNoteFormat   = "\"%s\",\"%s\""
        /**
         * Joda formatters are immutable, so one shared instance serves every export.
         */
        private val dateFormatter = DateTimeFormat.forPattern("dd-MMM-YYYY")

        /**
         * Shows the confirmation dialog and tracks its open, start and cancel events; only the
         * positive button starts an export, on a new CsvExporter built from this same context.
         */
        fun show(context: Context) {
            val analytics = AnalyticsTracker.getInstance()
            analytics.trackEvent("export_dialog", AnalyticsAction.OPEN)
            AlertDialog.Builder(context)
                    .setTitle(R.string.export_data)
                    .setPositiveButton(R.string.export, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            analytics.trackEvent("export", AnalyticsAction.START)
                            export(context)
                        }
                    })
                    .setNegativeButton(R.string.app_cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            analytics.trackEvent("export_dialog", AnalyticsAction.CANCEL)
                        }
                    })
                    .create()
                    .show()
        }

        private fun export(context: Context) {
            CsvExporter(context).startExport()
        }
    }
}
