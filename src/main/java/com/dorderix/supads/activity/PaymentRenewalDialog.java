/*
 * Asks a user who already holds a VIP level whether to renew, naming that level in the message.
 * onConfirm runs only on the positive button and must not be null.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.tormero.babytracker.R;

public class PaymentRenewalDialog {
    public static PaymentRenewalDialog instance = new PaymentRenewalDialog();

    public static PaymentRenewalDialog getInstance() {
        return instance;
    }

    public void show(Activity activity, String vipLevel, Runnable onConfirm) {
        new AlertDialog.Builder(activity).setMessage("您当前已是" + vipLevel + "，确定续费吗？")
                .setPositiveButton(R.string.supads_string_confirm, (d, w) -> onConfirm.run())
                .setNegativeButton(R.string.supads_string_cancel, null).show();
    }
}
