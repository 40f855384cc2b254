/*
 * Two main-screen tests. With only the configured flag set, launch shows the legal notice, and
 * accepting it stores LegalNoticeDialog.TERMS_VERSION. The screen then has three tabs and a
 * BannerAdFragment, and both VIP entries start AccountActivity. The other test opens the first
 * tool and presses back twice: the first press closes the tool and the second finishes the
 * activity.
 */
package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderix.supads.activity.AccountActivity;
import com.google.android.material.tabs.TabLayout;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.ui.banner.BannerAdFragment;
import com.tormero.babytracker.ui.settings.legal.LegalNoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void theLegalNoticeShowsWhileTheTermsAreOlderThenTheTabsAndTheBanner() {
        // Only the configured flag is set before launch, and the legal notice must then be the
        // latest dialog and showing.
        AppSettings.factory.getInstance().setSettingsConfigured(true);
        MainActivity activity = Screens.launch();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(LegalNoticeDialog.TERMS_VERSION, Screens.stored().getTermsAcceptedVersion());

        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bannerContainer) instanceof BannerAdFragment);
        Screens.click(activity, R.id.vip_banner_main_page);
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own started activity.
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.click(activity, R.id.vip_icon_main_page);
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackKeyClosesTheOpenToolThenEndsTheAppThroughTheWrapper() {
        Screens.configured();
        MainActivity activity = Screens.launch();
        ((RecyclerView) activity.findViewById(R.id.toolsNavigationRecyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container));
        pressBack(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container));
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full back press, since the activity acts on back at key up, then idles so the
     * fragment pop or finish takes effect.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle();
    }
}
