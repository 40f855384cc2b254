/*
 * Guides the user through importing a backup file. show opens an info dialog whose positive button
 * starts selectFile, a main-thread coroutine that waits for a URI from the file picker. A null URI
 * is reported as a cancel; otherwise the file is accepted by its path or its provider display
 * name, the user is asked to confirm overwriting the current baby's data, and then the opened
 * stream is handed to BackupImporter.
 */
package com.tormero.babytracker.ui.settings.backup

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.ui.settings.backup.helpers.BackupImporter
import com.tormero.babytracker.ui.settings.backup.helpers.FileImportLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The context must be a FragmentActivity, because selectFile casts it to one to launch the picker.
 */
class TransferDataReceiveDialog(private val context: Context) {

    private val analytics = AnalyticsTracker.getInstance()
    private val babyStore = BabyRepository.getInstance()

    /**
     * Built once at construction; the negative button has no listener, so it only dismisses the
     * dialog.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context)
            .setNegativeButton(R.string.app_close, null)
            .setPositiveButton(R.string.transfer_data_select_file,
                    DialogInterface.OnClickListener { _, _ -> selectFile() })
            .setView(LayoutInflater.from(context).inflate(R.layout.transfer_data_receive_dialog, null, false))
            .create()

    /**
     * Launched on the main dispatcher so the coroutine can suspend while the picker is open
     * without blocking the UI; GlobalScope ties it to no lifecycle, and the returned Job goes
     * unused.
     */
    fun selectFile() = GlobalScope.launch(Dispatchers.Main) {
        val uri = FileImportLauncher.INSTANCE.awaitImportUri(context as FragmentActivity)
        if (uri == null) {
            val text = context.getString(R.string.app_canceled)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        } else {
            if (isValidBackupFile(uri))
                confirmOverwrite(uri)
            else {
                val text = context.getString(R.string.transfer_data_wrong_file)
                Toast.makeText(context, text, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun confirmOverwrite(uri: Uri) {
        // An empty name is replaced by a generic label so the warning still reads naturally.
        var currentBaby = babyStore.currentBaby.name
        if (currentBaby.isEmpty()) {
            currentBaby = context.getString(R.string.app_current_baby)
        }
        val message = context.getString(R.string.transfer_data_receive_warning_first)

        // The name fills the format placeholder in the warning text.
        val text = String.format(message, currentBaby)
        AlertDialog.Builder(context)
                .setMessage(text)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.transfer_data_overwrite,
                        DialogInterface.OnClickListener { _, _ -> restoreFromUri(uri) })
                .create()
                .show()
    }

    /**
     * Called from the button click, so opening the stream and restoring both run on the main
     * thread.
     */
    private fun restoreFromUri(uri: Uri) {
        val importer = BackupImporter(context)
        val inputStream = context.contentResolver.openInputStream(uri)
        importer.restore(inputStream)
    }

    fun isValidBackupFile(uri: Uri): Boolean {
        // This is the quick check; a content URI whose path is an opaque id fails it and falls
        // through to the provider query.
        if (uri.getPath()?.endsWith(TransferDataDialog.BACKUP_FILE_EXTENSION) == true) {
            return true
        }

        // Falls back to the display name reported by the content provider
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return false
        // Only the first row of the result is read.
        cursor.moveToNext()
        val displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        cursor.close()

        return displayName.endsWith(TransferDataDialog.BACKUP_FILE_EXTENSION)
    }

    fun show() {
        dialog.show()
        // The open is logged after the dialog is shown.
        analytics.trackEvent("receive_dialog", AnalyticsAction.OPEN)
    }
}
