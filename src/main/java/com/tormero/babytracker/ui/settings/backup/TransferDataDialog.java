/*
 * Builds, in its constructor, an alert dialog whose body is a layout with a backup row and a
 * restore row, plus a cancel button. Opening and cancelling are logged to the analytics tracker
 * under one event name. Tapping the backup row closes the dialog and starts a BackupImporter;
 * tapping restore closes it and shows a TransferDataReceiveDialog. The dialog exists from
 * construction, so show() can be called right after the constructor. The nested companion exposes
 * static values for the backup file extension, the FileProvider authority and the MIME type to
 * other code.
 */
package com.tormero.babytracker.ui.settings.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.ui.settings.backup.helpers.BackupImporter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TransferDataDialog {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final AnalyticsTracker analytics;
    private final View backupView;
    private final View restoreView;
    private final AlertDialog dialog;
    /**
     * Shared accessor for the static file values below; it holds no state of its own.
     */
    public static final TransferDataDialogCompanion Companion;
    /**
     * Public constant for the backup file extension, matching the value the companion returns from
     * its private field.
     */
    public static final String BACKUP_FILE_EXTENSION = ".abt";
    private static String fileExtension;
    private static String fileProviderAuthority;
    private static String mimeType;

    private final void startBackup() {
        // cancel() closes the dialog as a cancellation, so the dialog is gone before the backup
        // flow begins.
        this.dialog.cancel();
        (new BackupImporter(this.context)).start();
    }

    private final void startRestore() {
        // The dialog is closed first so that only the receive dialog is left on screen.
        this.dialog.dismiss();
        (new TransferDataReceiveDialog(this.context)).show();
    }

    private final void trackCancel() {
        this.analytics.trackEvent("transfer_data_dialog", AnalyticsAction.CANCEL);
    }

    public final void show() {
        // The open event is logged on every call, even if the dialog is already showing.
        this.analytics.trackEvent("transfer_data_dialog", AnalyticsAction.OPEN);
        this.dialog.show();
    }

    public TransferDataDialog(Context context, FragmentManager fragmentManager) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.analytics = AnalyticsTracker.Companion.getInstance();
        // Inflated with no parent, so the AlertDialog becomes its host through setView below.
        View view = LayoutInflater.from(this.context).inflate(R.layout.transfer_data_dialog, null, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.backup);
        Intrinsics.checkExpressionValueIsNotNull(layout, "view.backup");
        this.backupView = layout;
        layout = (LinearLayout)view.findViewById(R.id.restore);
        Intrinsics.checkExpressionValueIsNotNull(layout, "view.restore");
        this.restoreView = layout;
        // Clicks on the rows, not the dialog buttons, drive backup and restore; each handler only
        // forwards to the private methods above.
        this.backupView.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TransferDataDialog.this.startBackup();
            }
        }));
        this.restoreView.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TransferDataDialog.this.startRestore();
            }
        }));
        // Only a negative button is added; the AlertDialog closes itself after this listener runs,
        // so trackCancel only has to log.
        AlertDialog createdDialog = (new AlertDialog.Builder(this.context)).setNegativeButton(this.context.getString(R.string.app_cancel), (new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                TransferDataDialog.this.trackCancel();
            }
        })).setView(view).create();
        Intrinsics.checkExpressionValueIsNotNull(createdDialog, "AlertDialog.Builder(cont\u2026                .create()");
        this.dialog = createdDialog;
    }

    static {
        // The static values are set here, before the companion is created, so the getters return
        // them from first use.
        fileExtension = ".abt";
        fileProviderAuthority = "com.tormero.babytracker.fileprovider";
        mimeType = "application/octet-stream";
        Companion = new TransferDataDialogCompanion((DefaultConstructorMarker)null);
        fileExtension = ".abt";
        fileProviderAuthority = "com.tormero.babytracker.fileprovider";
        mimeType = "application/octet-stream";
    }

    public static final class TransferDataDialogCompanion {
        private TransferDataDialogCompanion() {
        }

        public final String getFileExtension() {
            return TransferDataDialog.fileExtension;
        }

        public final String getFileProviderAuthority() {
            return TransferDataDialog.fileProviderAuthority;
        }

        public final String getMimeType() {
            return TransferDataDialog.mimeType;
        }

        public TransferDataDialogCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
