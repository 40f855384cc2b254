/*
 * Turns a TextView into a countdown label. While ticking, the view is unclickable, grey and shows
 * its original text plus the remaining seconds. On finish, its original text, black color and
 * clickability come back.
 */
package com.dorderix.supads.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.tormero.babytracker.R;

/**
 * 在TextView上显示倒计时的CountDownTimer
 */
public class CountDownTimerUtils extends CountDownTimer {
    public final TextView textView;
    public final String originalText;
    public final Context context;
    /**
     * Static, so every instance shares it. It turns true at the first tick rather than when start
     * is called.
     */
    public static boolean isRunning;

    public CountDownTimerUtils(Context context, TextView textView,
                               long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
        // This cast needs the text to be a String. The text is captured once so that onFinish can
        // restore it.
        this.originalText = (String) textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        isRunning = true;
        textView.setClickable(false);
        // Remaining time is truncated to whole seconds; for example, 4999 ms shows 4.
        textView.setText(String.format(context.getString(R.string.supads_string_string_long),
                originalText, millisUntilFinished / 1000));
        textView.setTextColor(0xFFAAAAAA);
    }

    @Override
    public void onFinish() {
        isRunning = false;
        textView.setClickable(true);
        textView.setText(originalText);
        textView.setTextColor(Color.BLACK);
    }

}
