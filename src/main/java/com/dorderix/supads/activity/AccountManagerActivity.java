/*
 * Runs an account screen whose login/logout label, real-name verification and account deletion all
 * depend on whether the "supads.profile" preference is non-empty. On creation it wires the click
 * handlers, then asks PayUtils to refresh the profile and redraws the label in the callback. Every
 * path that changes login state ends in refreshLoginStatus, which routes to updateLoginStatusText
 * on the UI thread. Logging out and a successful delete both blank "supads.token" and
 * "supads.profile", so the next redraw shows the login label.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderix.supads.utils.PayUtils;
import com.tormero.babytracker.R;

public class AccountManagerActivity extends Activity {
    /**
     * Callable from any thread. On the main looper it updates the label at once; otherwise it
     * posts the update to a's UI thread, because views may only be changed there. This lets
     * PayUtils callbacks call it without checking their thread.
     */
    public final void refreshLoginStatus(Activity a) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateLoginStatusText(a);
        } else {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLoginStatusText(a);
                }
            });
        }
    }

    /**
     * Only the stored profile is checked, not the token. A non-empty profile counts as logged in,
     * so the label offers logout. The view is looked up on this activity, not on a.
     */
    public final void updateLoginStatusText(Activity a) {
        String s = PayUtils.getPreference(a, "supads.profile", "");
        TextView tLoginStatus;
        if(!s.isEmpty()) {
            tLoginStatus = findViewById(R.id.supads_accmng_tv_login_status);
            tLoginStatus.setText(R.string.supads_string_logout);
        }
        else {
            tLoginStatus = findViewById(R.id.supads_accmng_tv_login_status);
            tLoginStatus.setText(R.string.supads_string_login);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supads_account_manager);
        findViewById(R.id.supads_accmng_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final Activity a = this;
        findViewById(R.id.supads_accmng_my_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(a, AccountActivity.class));
            }
        });
        findViewById(R.id.supads_accmng_tv_real_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification needs a stored profile; with none, a toast asks the user to log in
                // first and no dialog opens.
                String token = PayUtils.getPreference(a, "supads.profile", "");
                if(token.isEmpty()) {
                    PayUtils.showToast(a, "请先登录，才能实名认证！", Toast.LENGTH_SHORT);
                } else {
                    // When the dialog's callback runs, the profile is fetched again, and the label
                    // is redrawn from the refreshed value.
                    LoginDialog.getInstance().show(a, true, new Runnable() {
                        @Override
                        public void run() {
                            PayUtils.refreshProfile(a, new Runnable() {
                                @Override
                                public void run() {
                                    refreshLoginStatus(a);
                                }
                            });
                        }
                    });
                }
            }
        });
        findViewById(R.id.supads_accmng_tv_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = PayUtils.getPreference(a, "supads.profile", "");
                if(token.isEmpty()) {
                    PayUtils.showToast(a, "请先登录账号", Toast.LENGTH_SHORT);
                } else {
                    // The action built by PayUtils runs the Runnable below, which clears both
                    // preferences so the label falls back to login.
                    ConfirmDialog.getInstance().show(a, getString(R.string.supads_string_are_you_sure_delete_account),
                            PayUtils.createDeleteAccountAction(a, new Runnable() {
                        @Override
                        public void run() {
                            PayUtils.putPreference(a, "supads.token", "");
                            PayUtils.putPreference(a, "supads.profile", "");
                            refreshLoginStatus(a);
                        }
                    }), null);
                }
            }
        });
        // Runs on every creation. Until its callback fires, the label shows whatever text the
        // layout gives it.
        PayUtils.refreshProfile(this, new Runnable() {
            @Override
            public void run() {
                refreshLoginStatus(a);
            }
        });
        findViewById(R.id.supads_accmng_tv_login_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView t = (TextView) view;
                // The label's text decides the action. It equals the login string only when
                // updateLoginStatusText found no profile, so the label and this branch stay in
                // step.
                if (t.getText().equals(getString(R.string.supads_string_login))) {
                    LoginDialog.getInstance().show(a, false, new Runnable() {
                        @Override
                        public void run() {
                            PayUtils.refreshProfile(a, new Runnable() {
                                @Override
                                public void run() {
                                    refreshLoginStatus(a);
                                }
                            });
                        }
                    });
                } else {
                    // 这里用户登出只是客户端的。
                    PayUtils.putPreference(a, "supads.token", "");
                    PayUtils.putPreference(a, "supads.profile", "");
                    refreshLoginStatus(a);
                    PayUtils.showToast(a, "退出登录", Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
