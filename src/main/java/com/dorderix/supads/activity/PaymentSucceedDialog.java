/*
 * Shows a fixed notice that payment succeeded, through one shared instance, with a single button
 * that only closes it.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.tormero.babytracker.R;

public class PaymentSucceedDialog {
    public static PaymentSucceedDialog instance = new PaymentSucceedDialog();

    public static PaymentSucceedDialog getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("支付成功").setMessage("会员权益已开通")
                .setPositiveButton(R.string.supads_string_confirm, null).show();
    }
}
