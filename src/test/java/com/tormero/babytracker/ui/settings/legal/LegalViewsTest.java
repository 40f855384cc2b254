/*
 * Checks two legal views in the settings host. The first is the initial terms view, whose label
 * links the terms and privacy texts and whose error shows while the box is unchecked. The second
 * is the legal screen, whose targeted-ads label opens the ad providers dialog.
 */
package com.tormero.babytracker.ui.settings.legal;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.babytracker.R;
import com.tormero.babytracker.ui.settings.SettingsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalViewsTest {

    @Test
    public void termsViewLinksTheTermsAndShowsTheErrorUntilAgreed() {
        AppCompatActivity activity = SettingsHost.start();
        // Built straight from its constructor with an empty attribute set, outside any fragment.
        InitialSettingsTermsView view = new InitialSettingsTermsView(activity, Robolectric.buildAttributeSet().build());
        TextView label = view.findViewById(R.id.termsLabel);
        URLSpan[] links = ((Spanned) label.getText()).getSpans(0, label.length(), URLSpan.class);
        // Links are read in text order: the first carries the terms: scheme with the terms text,
        // and the second the privacy: scheme with the privacy text.
        assertEquals("terms:" + activity.getString(R.string.initial_settings_tc), links[0].getURL());
        assertEquals("privacy:" + activity.getString(R.string.initial_settings_privacy_use), links[1].getURL());

        // Each click toggles the checkbox: checking hides the error as INVISIBLE, and unchecking
        // shows it again.
        view.findViewById(R.id.termsCheckbox).performClick();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.error).getVisibility());
        view.findViewById(R.id.termsCheckbox).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void targetedAdsLabelOpensTheProvidersDialogThatShowsNoConnectionWhenTheConsentUpdateFails() {
        AppCompatActivity activity = SettingsHost.start();
        LegalFragment legal = SettingsHost.show(activity, new LegalFragment());
        TextView adsLabel = legal.requireView().findViewById(R.id.targetedAdsLabel);
        ((Spanned) adsLabel.getText()).getSpans(0, adsLabel.length(), ClickableSpan.class)[0].onClick(adsLabel);

        // When the consent update fails, as it does in this test, the dialog must end in its
        // no-connection state with the progress bar gone.
        assertEquals(View.VISIBLE, SettingsHost.dialog().findViewById(R.id.noInternetView).getVisibility());
        assertEquals(View.GONE, SettingsHost.dialog().findViewById(R.id.progressBar).getVisibility());
    }
}
