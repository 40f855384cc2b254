/*
 * Opens MainActivity with a terms: VIEW intent and checks that LegalFragment fills the full-screen
 * container and that the analytics box starts from the stored choice. Clicking the terms box
 * leaves it ticked and shows one dialog. Toggling analytics and pressing done stores the new value
 * before the fragment restarts the app.
 */
package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.tormero.babytracker.ui.settings.legal.LegalFragment;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LegalScreenTest {

    // LegalFragment stores the choice and then restarts the app as the code does: the test stops at that exit.
    private static final class NoExit extends SecurityManager {
        /**
         * Every other permission check passes, so the test runner keeps working while the manager
         * is installed.
         */
        @Override public void checkPermission(Permission permission) {}
        /**
         * System.exit calls checkExit first, so throwing here stops the exit and it surfaces as a
         * SecurityException from performClick.
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit"); }
    }

    @Test
    public void theTermsLinkOpensTheChoicesTermsStayAndAChangedChoiceIsStored() {
        Screens.configured();
        MainActivity activity = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("terms:Terms of Use")));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container) instanceof LegalFragment);
        CheckBox analytics = activity.findViewById(R.id.analyticsCheckbox);
        assertEquals(Screens.stored().getAnalyticsAccepted(), analytics.isChecked());

        activity.findViewById(R.id.termsCheckbox).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.termsCheckbox)).isChecked());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Expected stored value: the opposite of the box's current state, which the next click
        // toggles.
        boolean accepted = !analytics.isChecked();
        analytics.performClick();
        View done = activity.findViewById(R.id.doneButton);
        assertEquals(View.VISIBLE, done.getVisibility());
        // Installed only around the done click and removed in finally, so other tests can still
        // exit normally.
        System.setSecurityManager(new NoExit());
        try {
            assertThrows(SecurityException.class, done::performClick);
        } finally {
            System.setSecurityManager(null);
        }
        // The choice is checked after the exception, which shows it was stored before the exit was
        // attempted.
        assertEquals(accepted, Screens.stored().getAnalyticsAccepted());
    }
}
