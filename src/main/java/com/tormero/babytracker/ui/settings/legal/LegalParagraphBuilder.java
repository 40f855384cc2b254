/*
 * build formats the paragraph string with the terms and privacy phrases and turns each phrase into
 * a link.
 */
package com.tormero.babytracker.ui.settings.legal;

import android.app.Activity;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.tormero.babytracker.R;

import java.util.regex.Pattern;

// The legal screen's second paragraph, with its links to the terms and the privacy policy.
public final class LegalParagraphBuilder {
    private final Activity activity;

    public LegalParagraphBuilder(Activity activity) {
        this.activity = activity;
    }

    public final CharSequence build() {
        String terms = activity.getString(R.string.initial_settings_tc);
        String privacy = activity.getString(R.string.initial_settings_privacy_use);
        SpannableString paragraph = new SpannableString(activity.getString(R.string.legal_second_paragraph, terms, privacy));
        // The URL is the scheme followed by the matched phrase, the same as in LegalNoticeDialog.
        Linkify.addLinks(paragraph, Pattern.compile(terms), "terms:");
        Linkify.addLinks(paragraph, Pattern.compile(privacy), "privacy:");
        // These spans respond to taps only in a TextView that has a LinkMovementMethod.
        return paragraph;
    }
}
