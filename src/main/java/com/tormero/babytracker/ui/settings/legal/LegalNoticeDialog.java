/*
 * show builds a padded message containing two linked phrases and shows it in a dialog. The dialog
 * cannot be cancelled, and its only button stores TERMS_VERSION as the accepted terms version.
 */
package com.tormero.babytracker.ui.settings.legal;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.AppSettings;

import java.util.regex.Pattern;

/*
 * Shown on start while the accepted terms are older than the current ones; accepting stores the current version.
 */
public final class LegalNoticeDialog {
    public static final int TERMS_VERSION = 26;

    private final Activity activity;

    public LegalNoticeDialog(Activity activity) {
        this.activity = activity;
    }

    public final void show() {
        String terms = activity.getString(R.string.initial_settings_tc);
        String privacy = activity.getString(R.string.initial_settings_privacy_use);
        TextView message = new TextView(activity);
        // Converts 20 dp to pixels; at density 2.0 this is 40 px. The bottom padding stays 0.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, 0);
        message.setText(activity.getString(R.string.legal_notice_message, terms, privacy));
        // The link text itself is the pattern. Linkify builds each URL by putting the scheme in
        // front of the matched text, such as terms: followed by the phrase.
        Linkify.addLinks(message, Pattern.compile(terms), "terms:");
        Linkify.addLinks(message, Pattern.compile(privacy), "privacy:");
        // Without this movement method the links would be shown but would not respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Not cancelable, so the back key and touches outside do not close it; only accepting
        // does.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.legal_notice_title)
                .setView(message)
                .setCancelable(false)
                .setPositiveButton(R.string.legal_notice_accept,
                        (dialog, which) -> AppSettings.factory.getInstance().setTermsAcceptedVersion(TERMS_VERSION))
                .show();
    }
}
