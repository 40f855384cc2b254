/*
 * Robolectric tests of the account screens, driven through real activities with state written and
 * read through PayUtils preferences. They cover navigation from the About screen to the account
 * screen, the tier display with a refused login, the profile greeting with a paid order, and
 * logout and account deletion. Each test stores its pay config, token or profile before the
 * activity is built.
 */
package com.dorderix.supads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorderix.supads.utils.PayUtils;
import com.tormero.babytracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Three tiers, each with a title, a price, a market price and an id; only the second carries
     * vip_recommend.
     */
    static final String PAY_CONFIG = "{\"vip_items\": [{\"vip_title\": \"月度会员\", \"vip_price\": \"990\", \"vip_market_price\": \"1500\", \"vip_no\": \"m1\"},"
            + " {\"vip_title\": \"年度会员\", \"vip_price\": \"5800\", \"vip_market_price\": \"9900\", \"vip_recommend\": \"1\", \"vip_no\": \"y1\"},"
            + " {\"vip_title\": \"终身会员\", \"vip_price\": \"12800\", \"vip_market_price\": \"19900\", \"vip_no\": \"l1\"}]}";

    /**
     * Reads a TextView's text as a plain string.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutLeadsToAccountManagerAndMyVip() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The first click must start a VIEW intent; the account entry must start
        // AccountManagerActivity.
        about.findViewById(R.id.supads_about_pp).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.supads_about_account).performClick();
        Intent manager = shadowOf(about).getNextStartedActivity();
        assertEquals(AccountManagerActivity.class.getName(), manager.getComponent().getClassName());
        // The manager screen is built from the intent just captured, so the test follows the real
        // navigation.
        AccountManagerActivity accounts = Robolectric.buildActivity(AccountManagerActivity.class, manager).setup().get();
        accounts.findViewById(R.id.supads_accmng_my_vip).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLoginTiersShowAndPayAsksForARefusedLogin() {
        PayUtils.putPreference(RuntimeEnvironment.getApplication(), "supads.payconfig", PAY_CONFIG);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Prices are stored as whole numbers and shown divided by 100 with two decimals: 5800
        // appears as ¥58.00 on the second tier, and 1500 as the first tier's market price ¥15.00.
        assertEquals("年度会员", text(account, R.id.supads_account_vip_name_lv1));
        assertEquals("¥58.00", text(account, R.id.supads_account_vip_price_lv1));
        assertEquals("原价¥15.00", text(account, R.id.supads_account_vip_market_price_lv0));
        // The preselected index 1 matches the one item carrying vip_recommend.
        assertEquals(1, account.selectedIndex);
        assertEquals(View.VISIBLE, account.findViewById(R.id.supads_account_layout_login).getVisibility());

        // Paying without a login must show a toast and open the login dialog.
        account.findViewById(R.id.supads_account_btn_pay).performClick();
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.supads_login_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.supads_login_code)).setText("1234");
        // These credentials are expected to be refused: the failure toast shows, the dialog stays
        // open and no profile is stored.
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("登录失败，请检查手机号和验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertEquals("", PayUtils.getPreference(account, "supads.profile", ""));
    }

    @Test
    public void profileShowsTheUserAndAPaidOrderShowsSuccess() throws Exception {
        PayUtils.putPreference(RuntimeEnvironment.getApplication(), "supads.payconfig", PAY_CONFIG);
        // With vip_level empty and vip_expired_at "0", the greeting must show the non-member text.
        PayUtils.putPreference(RuntimeEnvironment.getApplication(), "supads.profile",
                "{\"mobile\": \"138****0000\", \"user_no\": \"1001\", \"vip_level\": \"\", \"vip_expired_at\": \"0\"}");
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = controller.get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.supads_account_layout_greet).getVisibility());
        assertEquals("会员账号：138****0000", text(account, R.id.supads_account_greet_phone));
        assertEquals("ID：1001", text(account, R.id.supads_account_greet_id));
        assertEquals("您还不是会员", text(account, R.id.supads_account_greet_level));

        account.findViewById(R.id.supads_account_btn_pay).performClick();
        // The order number must start with "y1", the id of the preselected second tier.
        String orderNo = PaymentDialog.getInstance().orderNo;
        assertTrue(orderNo.startsWith("y1"));
        // Marking the order as paid lets the payment dialog see it.
        PayUtils.paidOrders.add(orderNo);
        // Polls at most 200 times at 50 ms, about 10 seconds, running posted main-thread work each
        // time until the latest dialog carries the success title.
        for (int i = 0; i < 200 && !"支付成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("支付成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After success the payment dialog itself must be closed.
        assertTrue(!PaymentDialog.getInstance().dialog.isShowing());
        account.finish();
        // The activity is finished and taken through the rest of its lifecycle before the test
        // ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void logoutAndAccountDeletionClearTokenAndProfile() {
        String profile = "{\"user_no\": \"1001\", \"vip_level\": \"年度会员\", \"vip_expired_at\": \"2030-01-01\"}";
        PayUtils.putPreference(RuntimeEnvironment.getApplication(), "supads.token", "t0k3n");
        PayUtils.putPreference(RuntimeEnvironment.getApplication(), "supads.profile", profile);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // A non-empty vip_level is shown together with the expiry date.
        assertEquals("年度会员，到期时间：2030-01-01", text(account, R.id.supads_account_greet_level));
        account.findViewById(R.id.supads_account_btn_logout).performClick();
        // Logout must leave both the token and the profile empty and show the login layout again.
        assertEquals("", PayUtils.getPreference(account, "supads.token", "?"));
        assertEquals("", PayUtils.getPreference(account, "supads.profile", "?"));
        assertEquals(View.VISIBLE, account.findViewById(R.id.supads_account_layout_login).getVisibility());

        // Token and profile are stored again so the manager screen starts logged in.
        PayUtils.putPreference(account, "supads.token", "t0k3n");
        PayUtils.putPreference(account, "supads.profile", profile);
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        assertEquals("退出登录", text(manager, R.id.supads_accmng_tv_login_status));
        manager.findViewById(R.id.supads_accmng_tv_delete_account).performClick();
        // Confirming deletion posts work to the main thread, so the looper is idled before the
        // token, the profile and the status label are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PayUtils.getPreference(manager, "supads.token", "?"));
        assertEquals("", PayUtils.getPreference(manager, "supads.profile", "?"));
        assertEquals("登录", text(manager, R.id.supads_accmng_tv_login_status));
    }
}
