/*
 * Serves both phone login and real-name checking with one dialog. The realName flag changes only
 * the hints, title, error text and whether the code button is shown. The code button starts a
 * countdown on itself and asks PayUtils to send a code to the typed account. Confirm passes both
 * fields and the mode to PayUtils.login. Only a true result closes the dialog and runs onSuccess.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderix.supads.utils.CountDownTimerUtils;
import com.dorderix.supads.utils.PayUtils;
import com.tormero.babytracker.R;

/**
 * 登录（手机号+验证码）或实名认证（姓名+身份证号）
 */
public class LoginDialog {
    public static LoginDialog instance = new LoginDialog();

    public static LoginDialog getInstance() {
        return instance;
    }

    public void show(Activity activity, boolean realName, Runnable onSuccess) {
        View view = activity.getLayoutInflater().inflate(R.layout.supads_dialog_login, null);
        EditText account = view.findViewById(R.id.supads_login_account);
        EditText code = view.findViewById(R.id.supads_login_code);
        TextView getCode = view.findViewById(R.id.supads_login_get_code);
        if (realName) {
            account.setHint("姓名");
            code.setHint("身份证号");
            getCode.setVisibility(View.GONE);
        }
        getCode.setOnClickListener(v -> {
            // Counts down 60000 ms in 1000 ms steps on the button. The countdown starts before the
            // send result is known, so it runs even when sending fails.
            new CountDownTimerUtils(activity, getCode, 60000, 1000).start();
            PayUtils.sendLoginCode(activity, account.getText().toString(), sent -> {
                // The callback value is cast to Boolean, so PayUtils must pass a non-null Boolean.
                if (!(Boolean) sent) {
                    PayUtils.showToast(activity, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT);
                }
            });
        });
        // The buttons get null listeners here so the positive one can be rebound below. A listener
        // given to the builder would close the dialog before the login result arrives.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(realName ? "实名认证" : "登录").setView(view)
                .setPositiveButton(R.string.supads_string_confirm, null)
                .setNegativeButton(R.string.supads_string_cancel, null).show();
        // This is set after show() because getButton returns the button only once the dialog is
        // shown. A failed attempt leaves the dialog open for another try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                PayUtils.login(activity, account.getText().toString(), code.getText().toString(), realName, ok -> {
                    if ((Boolean) ok) {
                        dialog.dismiss();
                        onSuccess.run();
                    } else {
                        PayUtils.showToast(activity, realName ? "实名认证失败，请核对后再试" : "登录失败，请检查手机号和验证码", Toast.LENGTH_SHORT);
                    }
                }));
    }
}
