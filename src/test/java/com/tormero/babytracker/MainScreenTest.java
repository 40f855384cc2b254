package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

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
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.click(activity, R.id.vip_icon_main_page);
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackKeyEndsTheAppThroughTheWrapper() {
        Screens.configured();
        MainActivity activity = Screens.launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.idle();
        assertTrue(activity.isFinishing());
    }
}
