/*
 * Checks the ad-score dialog opened by MISC.showAdScoreDialog on a bare activity. It first seeds
 * the static score fields, then reads the dialog's score and expiry labels. It then clicks the
 * watch button and one exchange row, and checks the static fields, both labels and shared
 * preferences afterwards. The fields are static, so every assertion depends on the values this
 * test sets at its start.
 */
package com.dorderix.supads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorderix.supads.utils.MISC;
import com.tormero.babytracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdScoreDialogTest {

    @Test
    public void exchangingPointsExtendsAdFreeTimeAndWatchingWithoutAdGivesNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MISC.adScoreInit = 20;
        MISC.adScoreWatch = new int[]{12, 13};
        // One exchange entry: 1800000 ms, which is 30 minutes of ad-free time, for 10 points. A
        // lastAdShownTime of 0 leaves the expiry label with no remaining time.
        MISC.adScoreExchange = new int[][]{{1800000, 10}};
        MISC.lastAdShownTime = 0;
        MISC.showAdScoreDialog(activity);
        Window window = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        TextView score = window.findViewById(R.id.supads_tv_adscore_score);
        TextView expire = window.findViewById(R.id.supads_tv_adscore_expire);
        assertEquals("积分：20", score.getText().toString());
        assertEquals("免广告剩余：", expire.getText().toString());

        // No ad is available in the test environment, so the watch button shows no toast and the
        // score stays at 20.
        window.findViewById(R.id.supads_adscore_watch).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(20, MISC.adScoreInit);

        // Taken before the exchange, so the new end time of at least now + 1800000 must be no
        // earlier than before + 1800000.
        long before = System.currentTimeMillis();
        // The first child of the consume list is the row for the single exchange entry, and its
        // fourth child is the control that starts the exchange.
        ViewGroup row = (ViewGroup) ((ViewGroup) window.findViewById(R.id.supads_adscore_consume)).getChildAt(0);
        row.getChildAt(3).performClick();
        // The exchange asks for confirmation in a second alert dialog. Idling the main looper then
        // lets the posted label updates run before they are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 20 - 10 leaves 10 points, and the 1800000 ms bonus shows as 30 minutes.
        assertEquals(10, MISC.adScoreInit);
        assertTrue(MISC.lastAdShownTime >= before + 1800000);
        assertEquals("积分：10", score.getText().toString());
        assertEquals("免广告剩余：30分钟", expire.getText().toString());
        // The new score is also persisted, under the key of the same name as its preferences file.
        assertEquals(10, activity.getSharedPreferences("supads.adscore_score", 0).getInt("supads.adscore_score", 0));
    }
}
