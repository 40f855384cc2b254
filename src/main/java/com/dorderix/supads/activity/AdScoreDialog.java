/*
 * Builds and refreshes a points dialog: watching reward ads earns points, and spending points
 * pushes an expiry time forward. Score, expiry and the tier tables live in MISC statics. Today's
 * watch count is kept in the "supads.adscore_watched" preferences as the date, a dash and the
 * count. showScoreDialog builds the tier bar and the exchange rows, then calls refreshDialog,
 * which repaints the score, the remaining time and the tier colors; each earn or spend callback
 * ends there too. One shared instance holds scoreRows, so the tier views belong to the dialog
 * built last.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderix.supads.utils.MISC;
import com.dorderix.supads.utils.Pair;
import com.tormero.babytracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdScoreDialog {
    /**
     * volatile, together with the second null check inside the lock, ensures getInstance publishes
     * one fully built instance even when threads race.
     */
    public volatile static AdScoreDialog instance = null;
    /**
     * Holds one pair per entry of MISC.adScoreWatch, in tier order: the coloured status strip and
     * the "+score" label. refreshDialog indexes these pairs in step with MISC.adScoreWatch.
     */
    public List<Pair<TextView,TextView>> scoreRows = new ArrayList<>();
    public static AdScoreDialog getInstance() {
        if (instance == null) {
            synchronized (AdScoreDialog.class) {
                if (instance == null) {
                    instance = new AdScoreDialog();
                }
            }
        }
        return instance;
    }

    public AdScoreDialog(){}
    /**
     * Lays out one column per watch tier inside a 180 dp strip. With density 2 and four tiers, the
     * strip is 360 px and each column is 90 px with 9 px padding on every side; any remainder from
     * the division goes unused.
     */
    public final void buildProgressBar(AlertDialog dia, final Activity activity) {
        final Window w = dia.getWindow();
        if(w == null)
            return;
        final Context c = w.getContext();
        float density = c.getResources().getDisplayMetrics().density;
        int textHeight = (int) (20.0f * density);
        int rowHeight = (int) (10.0f * density);

        RelativeLayout adScoreProg = w.findViewById(R.id.supads_adscore_prog);
        int progWidth = (int) (180.0f * density);
        int eachWidth = progWidth / MISC.adScoreWatch.length;
        int padding = (int) (eachWidth * 0.1);
        // Cleared first because the instance is shared, so rows from an earlier dialog are dropped
        // instead of being appended to.
        scoreRows.clear();
        LinearLayout progLayout = new LinearLayout(c);
        progLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams progLayoutParams = new LinearLayout.LayoutParams(progWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for(int i = 0; i < MISC.adScoreWatch.length; i++) {
            LinearLayout subLayout = new LinearLayout(c);
            LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(eachWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            subLayout.setOrientation(LinearLayout.VERTICAL);
            subLayout.setPadding(padding, padding, padding, padding);
            TextView statusBar = new TextView(c);
            LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    rowHeight);
            TextView score = new TextView(c);
            LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    textHeight);
            score.setGravity(Gravity.CENTER);
            score.setTextSize(14.0f);
            subLayout.addView(statusBar, statusBarParams);
            subLayout.addView(score, scoreParams);
            progLayout.addView(subLayout, subLayoutParams);
            scoreRows.add(new Pair<>(statusBar, score));
        }
        adScoreProg.addView(progLayout, progLayoutParams);
    }

    /**
     * A negative score spends points. The new total is saved at once.
     */
    public final void addScore(Activity activity, int score) {
        MISC.adScoreInit += score;
        MISC.saveAdScore(activity, MISC.adScoreInit);
    }

    public final void buildExchangeRows(AlertDialog dia, final Activity activity) {
        Window w = dia.getWindow();
        if(w == null)
            return;
        Context c = w.getContext();
        float density = c.getResources().getDisplayMetrics().density;
        int vSpan = (int) (3.0f * density);
        int hSpan = (int) (10.0f * density);
        int iconSize = (int) (24.0f * density);
        int btnWidth = (int) (64.0f * density);
        int btnHeight = (int) (36.0f * density);

        LinearLayout adScoreConsume = w.findViewById(R.id.supads_adscore_consume);
        int[] exchangeRes = new int[] { R.drawable.supads_ic_exchange_1, R.drawable.supads_ic_exchange_2, R.drawable.supads_ic_exchange_3, R.drawable.supads_ic_exchange_4};
        // Rows whose length is not two are skipped, yet j still advances, so each row's icon
        // follows its position in MISC.adScoreExchange. From the fifth row on, the clamp reuses
        // the last icon.
        for(int i = 0, j = 0; i < MISC.adScoreExchange.length; i++, j++) {
            int id = exchangeRes[Math.min(exchangeRes.length-1, j)];
            // Each usable row is {milliseconds added to the expiry, points needed}.
            final int[] row = MISC.adScoreExchange[i];
            if(row.length == 2) {
                LinearLayout subLayout = new LinearLayout(c);
                LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                subLayout.setGravity(Gravity.CENTER_VERTICAL);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setPadding(0, vSpan, 0, vSpan);

                ImageView icon = new ImageView(c);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                icon.setImageResource(id);
                TextView duration = new TextView(c);
                LinearLayout.LayoutParams durationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                durationParams.leftMargin = hSpan;
                durationParams.weight = 1.0f;
                duration.setText(formatDuration(row[0]));
                duration.setTextSize(14.0f);
                TextView needScore = new TextView(c);
                LinearLayout.LayoutParams needScoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                needScoreParams.weight = 1.0f;
                needScore.setText(String.format(activity.getString(R.string.supads_string_adscore_need), row[1]));
                needScore.setTextSize(14.0f);
                needScore.setGravity(Gravity.END);
                TextView btn = new TextView(c);
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
                btnParams.leftMargin = hSpan;
                Drawable btnBg = activity.getResources().getDrawable(R.drawable.supads_round_button_adscore);
                btn.setBackgroundDrawable(btnBg);
                btn.setText(R.string.supads_string_adscore_action);
                btn.setTextColor(Color.WHITE);
                btn.setTextSize(14.0f);
                btn.setGravity(Gravity.CENTER);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The balance is checked on click rather than at build time, because
                        // points may change while the dialog is open.
                        if (MISC.adScoreInit - row[1] < 0) {
                            Toast.makeText(activity, R.string.supads_string_adscore_need_more, Toast.LENGTH_SHORT).show();
                        } else {
                            new AlertDialog.Builder(activity).setTitle(R.string.supads_string_adscore_consume_title).setMessage(String.format(activity.getString(R.string.supads_string_adscore_consume_content), row[1])).setCancelable(false)
                                    .setPositiveButton(R.string.supads_string_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The expiry is extended before the points are taken
                                            // off. refreshDialog then redraws both the new balance
                                            // and the new remaining time.
                                            extendExpiry(activity, row[0]);
                                            addScore(activity, -row[1]);
                                            refreshDialog(activity, dia);
                                        }
                                    }).setNegativeButton(R.string.supads_string_cancel, new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                         }
                                    }).create().show();
                        }
                    }
                });

                subLayout.addView(icon, iconParams);
                subLayout.addView(duration, durationParams);
                subLayout.addView(needScore, needScoreParams);
                subLayout.addView(btn, btnParams);
                adScoreConsume.addView(subLayout, subLayoutParams);
            }
        }
    }

    /**
     * Adds millis to the expiry. An expiry already in the past is first moved up to now, so buying
     * one hour after it lapsed gives one hour from now, while buying it with 5 minutes left gives
     * 1 hour 5 minutes. The result is saved before TTBannerClass.destroyAll is called.
     */
    public static void extendExpiry(Activity act, long millis) {
        long curMillis = System.currentTimeMillis();
        if(MISC.lastAdShownTime < curMillis)
            MISC.lastAdShownTime = curMillis;
        MISC.lastAdShownTime += millis;
        MISC.saveAdScoreExpire(act, MISC.lastAdShownTime);
        TTBannerClass.destroyAll();
    }

    /**
     * Shows hours and minutes, and seconds only when both are absent. For 3,725,000 ms, h = 1
     * leaves 125,000, then min = 2 leaves 5,000; those seconds are dropped, giving "1小时2分钟". Any
     * input under one second returns an empty string.
     */
    public final String formatDuration(long millis) {
        String s = "";
        if(millis >= 60 * 60 * 1000) {
            long h = millis / (60 * 60 * 1000);
            millis = millis % (60 * 60 * 1000);
            s += h + "小时";
        }
        if(millis >= 60*1000) {
            long min = millis / (60*1000);
            millis = millis % (60*1000);
            s += min + "分钟";
        }
        if(s.equals("") && millis >= 1000) {
            long sec = millis / 1000;
            s += sec + "秒";
        }
        return s;
    }

    /**
     * Returns the stored count only when the stored value starts with today's local date. A value
     * from another day, or no value, gives 0, so the count resets each day without any cleanup. An
     * unparseable count also yields 0.
     */
    public final int getWatchedToday(Activity activity) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//设置日期格式
        String today = sf.format(new Date(System.currentTimeMillis()));
        int ret = 0;
        SharedPreferences sp = activity.getSharedPreferences("supads.adscore_watched", Context.MODE_PRIVATE);
        String s = sp.getString("supads.adscore_watched", "");
        if(s.startsWith(today)) {
            // Skips the date and the dash separator that recordWatch writes.
            String countText = s.substring(today.length() + 1);
            try {
                ret = Integer.parseInt(countText);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    public final void refreshDialog(Activity activity, AlertDialog dia) {
        if(dia == null || !dia.isShowing())
            return;
        Window w = dia.getWindow();
        if(w == null)
            return;
        TextView tvScore = w.findViewById(R.id.supads_tv_adscore_score);
        TextView tvExpire = w.findViewById(R.id.supads_tv_adscore_expire);
        if(tvScore != null)
            tvScore.setText(String.format(activity.getString(R.string.supads_string_ad_score), MISC.adScoreInit));
        if(tvExpire != null) {
            // The extra second makes the display round up: 59,500 ms left becomes 60,500 and shows
            // as one minute instead of 59 seconds. A lapsed expiry is clamped to 0, which formats
            // as an empty string.
            long expire = MISC.lastAdShownTime - System.currentTimeMillis() + 1000; // 多计算1秒的时间
            if(expire < 0)
                expire = 0;
            tvExpire.setText(String.format(activity.getString(R.string.supads_string_ad_expire), formatDuration(expire)));
        }
        int watched = getWatchedToday(activity);
        for(int i = 0; i < scoreRows.size(); i++) {
            TextView statusBar = scoreRows.get(i).getFirst();
            TextView score = scoreRows.get(i).getSecond();
            int color;
            // Tiers below today's count are shown as done. The last tier gets its own colour
            // because the watch handler clamps its index, so every watch beyond the table keeps
            // earning that tier's score.
            if(i < watched) {
                if(i == scoreRows.size() - 1) {
                    statusBar.setBackgroundColor(activity.getResources().getColor(R.color.SupadsAdScoreRepeat));
                    color = activity.getResources().getColor(R.color.SupadsAdScoreRepeat);
                } else {
                    statusBar.setBackgroundColor(activity.getResources().getColor(R.color.SupadsAdScoreWatched));
                    color = activity.getResources().getColor(R.color.SupadsAdScoreWatched);
                }
            } else {
                statusBar.setBackgroundColor(activity.getResources().getColor(R.color.SupadsAdScoreUnWatched));
                color = activity.getResources().getColor(R.color.SupadsDarkGray);
            }
            score.setTextColor(color);
            score.setText("+" + MISC.adScoreWatch[i]);
        }
    }

    /**
     * Reads today's count the same way getWatchedToday does, adds one and writes it back. apply
     * saves to disk asynchronously, but the in-memory preferences already hold the new value for
     * the refresh that follows.
     */
    public final void recordWatch(Activity activity) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//设置日期格式
        String today = sf.format(new Date(System.currentTimeMillis()));
        int watched = 0;
        SharedPreferences sp = activity.getSharedPreferences("supads.adscore_watched", Context.MODE_PRIVATE);
        String s = sp.getString("supads.adscore_watched", "");
        if(s.startsWith(today)) {
            String countText = s.substring(today.length() + 1);
            try {
                watched = Integer.parseInt(countText);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        SharedPreferences.Editor se = sp.edit();
        watched++;
        // 记录格式：日期-当天观看次数
        se.putString("supads.adscore_watched", today + "-" + watched).apply();
    }

    public void showScoreDialog(final Activity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Dialog_SupadsRound));
        final AlertDialog dialog = adb.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The custom layout is set on the window only after show(), so it replaces the content
        // AlertDialog builds. The empty BitmapDrawable removes the default window background.
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.supads_dialog_adscore);
            window.setBackgroundDrawable(new BitmapDrawable());
            // 关闭按钮
            window.findViewById(R.id.supads_btn_adscore_close).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // 观看按钮
            window.findViewById(R.id.supads_adscore_watch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MISC.isNetworkAvailable(activity)) {
                        // The reward is fixed before the ad plays, using today's count clamped to
                        // the last tier. For example, with three tiers and five watches so far,
                        // index 2 is used.
                        final int watchScore = MISC.adScoreWatch[Math.min(MISC.adScoreWatch.length-1, getWatchedToday(activity))];
                        // The callback adds the points and then records the watch, so the next tap
                        // and the tier colours move on to the next tier.
                        TTRewardClass.showRewardAd(activity, new Runnable() {
                            @Override
                            public void run() {
                                addScore(activity, watchScore);
                                recordWatch(activity);
                                refreshDialog(activity, dialog);
                            }
                        });
                    } else {
                        Toast.makeText(activity, R.string.supads_string_disconnected, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Both builders must run before refreshDialog, which fills the labels and colours the
            // scoreRows created here.
            buildProgressBar(dialog, activity);
            buildExchangeRows(dialog, activity);
            refreshDialog(activity, dialog);
        }
    }
}
