/*
 * Creates an order for the chosen VIP tier, shows its price and queues the order number on the
 * host AccountActivity's messageQueue. The one shared instance keeps only the latest dialog and
 * order, so dismiss closes the most recent one.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.dorderix.supads.utils.PayUtils;
import com.tormero.babytracker.R;

/**
 * 下单并显示待支付的会员档位，订单号交给AccountActivity的支付监听线程
 */
public class PaymentDialog {
    public static PaymentDialog instance = new PaymentDialog();
    public AlertDialog dialog;
    public String orderNo;

    public static PaymentDialog getInstance() {
        return instance;
    }

    public void show(Activity activity, String vipTitle, int price, String vipNo) {
        orderNo = PayUtils.createOrder(activity, vipNo);
        // The price is in cents, so 1990 is formatted from 19 (integer division) and 90
        // (remainder). The activity must be an AccountActivity, or the cast below throws.
        dialog = new AlertDialog.Builder(activity).setTitle(vipTitle)
                .setMessage(String.format(activity.getString(R.string.supads_string_price_is), price / 100, price % 100))
                .setNegativeButton(R.string.supads_string_cancel, null).show();
        ((AccountActivity) activity).messageQueue.offer(orderNo);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
