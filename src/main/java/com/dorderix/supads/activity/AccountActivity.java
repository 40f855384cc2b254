/*
 * Implements the membership account screen, which shows the logged-in user's profile, up to three
 * membership tiers with prices, and a pay button that opens a payment dialog. Profile and pay
 * configuration are fetched by PayUtils, stored as JSON strings in preferences ("supads.profile",
 * "supads.payconfig"), and then bound to views on the UI thread by the refresh/bind pairs. A
 * background watcher thread takes order numbers from messageQueue and polls PayUtils.isOrderPaid
 * about once a second until the order is paid or the string "finish" arrives. The resumed flag,
 * kept by onResume/onPause, decides whether polling queries at all. selectedIndex links tier
 * highlighting to the pay button.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderix.supads.utils.MISC;
import com.dorderix.supads.utils.PayUtils;
import com.tormero.babytracker.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {
    /**
     * Activity是否处于前台：onResume后为true，onPause后为false
     */
    public boolean resumed = false;
    /**
     * 支付监听线程的消息队列，保存待查询的order_no订单号
     * 当队列线程接收到了”finish”时，跳出消息循环
     */
    public BlockingQueue<String> messageQueue = new LinkedBlockingQueue<>(10);

    /**
     * The three id lists are parallel and indexed by tier position 0..2: index i in each list
     * refers to the same card, so bindVipConfig and the pay button can map the i-th "vip_items"
     * entry to its card by position.
     */
    public final List<Integer> layoutIds = Arrays.asList(
            R.id.supads_account_layout_lv0,
            R.id.supads_account_layout_lv1,
            R.id.supads_account_layout_lv2);

    public final List<Integer> vipNameIds = Arrays.asList(
            R.id.supads_account_vip_name_lv0,
            R.id.supads_account_vip_name_lv1,
            R.id.supads_account_vip_name_lv2);

    public final List<Integer> vipPriceIds = Arrays.asList(
            R.id.supads_account_vip_price_lv0,
            R.id.supads_account_vip_price_lv1,
            R.id.supads_account_vip_price_lv2);

    public final List<Integer> vipMarketPriceIds = Arrays.asList(
            R.id.supads_account_vip_market_price_lv0,
            R.id.supads_account_vip_market_price_lv1,
            R.id.supads_account_vip_market_price_lv2);

    /**
     * Position of the highlighted tier card, written by highlightVipCard and bindVipConfig and
     * read by the pay button through getSelectedIndex; it starts at 0 before any config is bound.
     */
    public int selectedIndex = 0;

    /**
     * 通知消息队列终结，让watch线程退出
     */
    public final void signalFinish(){
        // The "finish" message is queued only when the activity is actually finishing, so an
        // onStop caused by going to the background leaves the watcher running.
        if (isFinishing()) {
            try {
                // put blocks while the queue already holds its capacity of 10 entries.
                messageQueue.put("finish");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启一个线程接收messageQueue的消息队列，如果消息是order_no订单号的话，就查询支付结果
     * 其中 1) 如果支付已经成功，则关闭支付Dialog，显示支付成功Dialog，并重新拉取profile刷新会员状态
     * 2) 支付未成功的话，则重新塞回消息循环，过1秒钟再查询一次
     */
    public void startPaymentWatcher(Activity activity) {
        // Runs on a plain thread because take() and the network query both block; UI work inside
        // it is posted with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass handles one queued order: it either finishes the loop, completes the
                // order, or sleeps and re-queues it so it is checked again later.
                while (true) {
                    String orderNo = null;
                    try {
                        //阻塞等待订单号
                        orderNo = messageQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // take() leaves orderNo null only if the wait was interrupted; in that case
                    // the loop waits again.
                    if (orderNo != null) {
                        if (orderNo.equals("finish")) {
                            break;
                        } else {
                            boolean isPaid = false;
                            // While the screen is paused, the server is not queried and isPaid
                            // stays false, so the order goes back into the queue and is checked
                            // again once the screen resumes.
                            if (isResumed(AccountActivity.this)) {
                                isPaid = PayUtils.isOrderPaid(activity, orderNo);
                            }
                            if (isPaid) {
                                // Called from the watcher thread directly, while the success
                                // dialog's show is posted to the UI thread.
                                PaymentDialog.getInstance().dismiss();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PaymentSucceedDialog.getInstance().show(activity);
                                    }
                                });
                                // After a payment succeeds, the profile is fetched again so that
                                // the crown and expiry text show the new membership; the callback
                                // goes through refreshProfile because the thread it runs on is not
                                // known here.
                                PayUtils.fetchUserProfile(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        //UI线程中load用户信息
                                        refreshProfile(activity);
                                    }
                                });
                            } else {
                                //未支付成功，1秒后重新入队再查询
                                try {
                                    // The one-second sleep sets the polling rate; an order stays
                                    // in the loop until it is paid or "finish" arrives ahead of it
                                    // in the queue.
                                    Thread.sleep(1000);
                                    messageQueue.put(orderNo);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public void refreshProfile(Activity activity){
        // If already on the main looper, the views are bound immediately; otherwise the binding is
        // posted, because views may only be touched on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bindProfileView(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindProfileView(activity);
                }
            });
        }
    }

    public void bindProfileView(Activity activity) {
        // An empty stored profile is treated as logged out: the login layout is shown and the
        // greeting layout hidden.
        String profile = PayUtils.getPreference(activity, "supads.profile", "");
        if (!profile.isEmpty()) {
            activity.findViewById(R.id.supads_account_layout_login).setVisibility(View.GONE);
            activity.findViewById(R.id.supads_account_layout_greet).setVisibility(View.VISIBLE);
            try {
                JSONObject jsonProfile = new JSONObject(profile);
                String mobile = jsonProfile.optString("mobile");
                String phoneNum;
                // A profile without a "mobile" value gets the fixed unverified-user label instead
                // of the formatted account string.
                if (mobile.isEmpty()) {
                    phoneNum = "未认证用户";
                } else {
                    phoneNum = String.format(activity.getString(R.string.supads_string_vip_account_is), mobile);
                }
                ((TextView)activity.findViewById(R.id.supads_account_greet_phone)).setText(phoneNum);


                String userNo = String.format(activity.getString(R.string.supads_string_id_is), jsonProfile.optString("user_no"));
                ((TextView)activity.findViewById(R.id.supads_account_greet_id)).setText(userNo);

                String vipLevel = jsonProfile.optString("vip_level");
                String vipExpiredAt = jsonProfile.optString("vip_expired_at");

                TextView tvLevelText = findViewById(R.id.supads_account_greet_level);
                // Membership counts as active only when vip_level is non-empty and vip_expired_at
                // is not the string "0"; for example vip_level "黄金" with expiry "0" still gets the
                // black crown and the no-VIP text.
                if (!vipExpiredAt.equals("0") && !vipLevel.isEmpty()) {
                    //有会员等级且有效期不为0，显示金冠
                    tvLevelText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.supads_ic_crown_gold_16), null, null, null);
                    // Levels containing "终身" are shown as the level alone, with no expiry date;
                    // any other level is formatted together with vip_expired_at.
                    if (vipLevel.contains("终身"))
                        tvLevelText.setText(vipLevel);
                    else
                        tvLevelText.setText(String.format(activity.getString(R.string.supads_string_vip_expired_is), vipLevel, vipExpiredAt));
                } else {
                    //非会员，显示黑冠
                    tvLevelText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.supads_ic_crown_black_16), null, null, null);
                    tvLevelText.setText(R.string.supads_string_no_vip);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            activity.findViewById(R.id.supads_account_layout_login).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.supads_account_layout_greet).setVisibility(View.GONE);
        }
    }

    public void refreshVipConfig(Activity activity){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bindVipConfig(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindVipConfig(activity);
                }
            });
        }
    }

    public void bindVipConfig(Activity activity) {
        // Nothing is bound while the cached pay config is empty, so the cards keep their layout
        // text until fetchPayConfig's callback runs.
        String PayConfig = PayUtils.getPreference(activity, "supads.payconfig", "");
        if (!PayConfig.isEmpty()) {
            try {
                JSONObject jsonConfig = new JSONObject(PayConfig);
                JSONArray vipItems = jsonConfig.optJSONArray("vip_items");
                // A missing "vip_items" array gives zero iterations; each item i fills the i-th
                // card through the parallel id lists.
                int vipNums = vipItems != null ? vipItems.length() : 0;
                for (int i = 0; i < vipNums; i++) {
                    JSONObject jsonItem = vipItems.optJSONObject(i);
                    // Prices are integers in hundredths, split into whole and remainder parts for
                    // the format string: "1990" gives 19 and 90.
                    int price = Integer.parseInt(jsonItem.optString("vip_price"));
                    int marketPrice = Integer.parseInt(jsonItem.optString("vip_market_price"));
                    ((TextView) activity.findViewById(vipNameIds.get(i))).setText(jsonItem.optString("vip_title"));
                    ((TextView) activity.findViewById(vipPriceIds.get(i))).setText(String.format(activity.getString(R.string.supads_string_price_is), price / 100, price % 100));
                    ((TextView) activity.findViewById(vipMarketPriceIds.get(i))).setText(String.format(activity.getString(R.string.supads_string_market_price_is), marketPrice / 100, marketPrice % 100));
                    // Each item with vip_recommend "1" is highlighted in turn, so if several are
                    // marked, the last one ends up highlighted and selected.
                    if (jsonItem.optString("vip_recommend").equals("1")) {
                        highlightVipCard(layoutIds.get(i));
                        selectedIndex = i;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void highlightVipCard(int resId){
        // Compares resId against all three card layouts: the match turns yellow and becomes
        // selectedIndex, and the others turn gray. An id matching no card turns all three gray and
        // leaves selectedIndex unchanged.
        for (int i = 0; i < 3; i++) {
            if (resId != layoutIds.get(i)) {
                findViewById(layoutIds.get(i)).setBackgroundResource(R.drawable.supads_round_gray_10);
            } else {
                findViewById(layoutIds.get(i)).setBackgroundResource(R.drawable.supads_round_yellow_10);
                selectedIndex = i;
            }
        }
    }

    /**
     * 子Activity返回时，重新拉取并刷新一下profile
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile is refetched whatever the request and result codes are, since a child screen
        // may have changed the login or membership.
        PayUtils.fetchUserProfile(AccountActivity.this, new Runnable() {
            @Override
            public void run() {
                refreshProfile(AccountActivity.this);
            }
        });
    }

    public static boolean isResumed(AccountActivity activity){
        // Static accessor used by the watcher thread to read the resumed flag on this instance.
        return activity.resumed;
    }

    public static int getSelectedIndex(AccountActivity activity){
        return activity.selectedIndex;
    }

    private void saveAgreeState(CompoundButton chb, boolean isAgree) {
        // Stores the checkbox state, which the pay button checks before opening payment and
        // onCreate reads to restore the checkbox.
        PayUtils.putPreference(AccountActivity.this, "supads.agree_vip_serve", isAgree);
    }

    /**
     * 我的账户
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the fetch callbacks below run, because they look views up
        // by id.
        setContentView(R.layout.supads_activity_account);
        // 拉取用户的profile
        AccountActivity activity = this;
        // Both fetches finish asynchronously; their callbacks go through the refresh methods,
        // which bind on the UI thread.
        PayUtils.fetchUserProfile(AccountActivity.this, new Runnable() {
            @Override
            public void run() {
                refreshProfile(AccountActivity.this);
            }
        });
        // 拉取会员价格设置
        PayUtils.fetchPayConfig(AccountActivity.this, false, new Runnable() {
            @Override
            public void run() {
                refreshVipConfig(AccountActivity.this);
            }
        });
        // 1. 返回键
        findViewById(R.id.supads_account_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.this.onBackPressed();
            }
        });
        // **************************************
        // >>>>>>>>>> 启动支付状态监听 >>>>>>>>>>
        // **************************************
        startPaymentWatcher(activity);
        // **************************************
        // <<<<<<<<<< 启动支付状态监听 <<<<<<<<<
        // **************************************

        // 2. 登录
        findViewById(R.id.supads_account_layout_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出登录Dialog，登录后重新拉取profile
                LoginDialog.getInstance().show(activity, false, new Runnable() {
                    @Override
                    public void run() {
                        PayUtils.fetchUserProfile(AccountActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                refreshProfile(AccountActivity.this);
                            }
                        });
                    }
                });
            }
        });

        // 3. 退出登录
        findViewById(R.id.supads_account_btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing token and profile logs the user out locally; refreshProfile then sees
                // the empty profile and shows the login layout again.
                PayUtils.putPreference(activity, "supads.token", "");
                PayUtils.putPreference(activity, "supads.profile", "");
                refreshProfile(activity);
                PayUtils.showToast(activity, "退出登录", Toast.LENGTH_SHORT);
            }
        });


        // 4. 三种不同的会员档位，和对应的高亮
        for (int i = 0; i < 3; i++) {
            ((LinearLayout) findViewById(layoutIds.get(i))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightVipCard(v.getId());
                }
            });
            ((TextView) findViewById(vipMarketPriceIds.get(i))).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置文字中间的横线
        }


        // 5. 付款购买按钮：弹出支付对话框（已是会员则先弹出续费确认对话框，确认后再弹出支付对话框）
        findViewById(R.id.supads_account_btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When an agreement link is configured (vipServe non-empty), paying requires the
                // saved agreement flag to be true; with no link, the check is skipped.
                if (!MISC.vipServe.isEmpty() && !PayUtils.getPreference(AccountActivity.this, "supads.agree_vip_serve", false)) {
                    PayUtils.showToast(activity, "请先阅读并同意下方《会员服务协议》", Toast.LENGTH_LONG);
                    return;
                }

                if (getSelectedIndex(AccountActivity.this) < 3) {
                    String profile = PayUtils.getPreference(activity, "supads.profile", "");
                    if (!profile.isEmpty()) {
                        // Tier details are read again from the cached config instead of the views,
                        // so the title, price and vip_no sent to payment come from the same JSON
                        // entry.
                        String PayConfig = PayUtils.getPreference(activity, "supads.payconfig", "");
                        if (!PayConfig.isEmpty()) {
                            try {
                                JSONObject jsonConfig = new JSONObject(PayConfig);
                                JSONArray vipItems = jsonConfig.optJSONArray("vip_items");
                                // If the selected index has no matching entry, the code skips the
                                // return and falls through to the network-configuration error
                                // toast below, as it does for an empty config or a JSON parse
                                // error.
                                if (vipItems != null && getSelectedIndex(AccountActivity.this) < vipItems.length()) {
                                    JSONObject jsonItem = vipItems.optJSONObject(getSelectedIndex(AccountActivity.this));
                                    int price = Integer.parseInt(jsonItem.optString("vip_price"));
                                    String vipTitle = jsonItem.optString("vip_title");
                                    String vipNo = jsonItem.optString("vip_no");
                                    JSONObject jsonProfile = new JSONObject(profile);
                                    String vipLevel = jsonProfile.optString("vip_level");
                                    // An empty vip_level goes straight to payment; a member first
                                    // sees the renewal dialog, and payment opens only through its
                                    // confirm callback.
                                    if (vipLevel.isEmpty()) {
                                        PaymentDialog.getInstance().show(activity, vipTitle, price, vipNo);
                                    } else {
                                        PaymentRenewalDialog.getInstance().show(activity, vipLevel, new Runnable() {
                                            @Override
                                            public void run() {
                                                PaymentDialog.getInstance().show(activity, vipTitle, price, vipNo);
                                            }
                                        });
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached when the config is empty, unparsable, or lacks the selected
                        // tier; a successful dialog launch returns before this line.
                        PayUtils.showToast(activity, "网络配置错误，请稍后再试", Toast.LENGTH_SHORT);
                    } else {
                        // When there is no stored profile, a login dialog opens instead of
                        // payment, and a successful login refetches the profile; the toast below
                        // appears along with the dialog.
                        LoginDialog.getInstance().show(activity, false, new Runnable() {
                            @Override
                            public void run() {
                                PayUtils.fetchUserProfile(AccountActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshProfile(AccountActivity.this);
                                    }
                                });
                            }
                        });
                        PayUtils.showToast(activity, "请先登录账号", Toast.LENGTH_SHORT);
                    }
                }
            }
        });


        // 7. 更新会员权益图片
        PayUtils.updateImageView(this, findViewById(R.id.supads_account_enjoy_rights), "pic_viprights");

        // 8. 是否同意vip_serve协议
        if (MISC.vipServe.isEmpty()) {
            // With no agreement link configured, the checkbox row is made INVISIBLE, so it still
            // takes up its space in the layout.
            android.view.View llAgreeServe = findViewById(R.id.supads_ll_agree_vip_serve);
            llAgreeServe.setVisibility(View.INVISIBLE);
        } else {
            //显示协议勾选框，勾选状态保存在本地
            CheckBox chbAgreeServe = findViewById(R.id.supads_chb_agree_vip_serve);
            // The checkbox is restored from preferences before the listener is attached, so
            // restoring it does not trigger a save.
            chbAgreeServe.setChecked(PayUtils.getPreference(this, "supads.agree_vip_serve", false));
            chbAgreeServe.setOnCheckedChangeListener((chb, isAgree) -> {
                saveAgreeState(chb, isAgree);
            });

            String replaceText = "请阅读并同意《会员服务协议》";
            SpannableStringBuilder spannableString = new SpannableStringBuilder(replaceText);
            // 设置需要设置格式内容的位置
            int startIndex = 6;
            // The span covers characters 6 to 14 of the 14-character prompt, which is the
            // bracketed agreement title 《会员服务协议》, including both brackets and ending at the end of
            // the string.
            int endIndex = startIndex + 8;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Opens the agreement URL from MISC.vipServe with an ACTION_VIEW intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MISC.vipServe)));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 设置文字的颜色
                    ds.setColor(Color.parseColor("#49D8D8"));
                    // 去掉下划线
                    ds.setUnderlineText(false);
                }
            }, startIndex, endIndex, 0);

            // LinkMovementMethod is required for the ClickableSpan to receive taps; without it,
            // the colored text would not respond.
            TextView textView = findViewById(R.id.supads_tv_agree_vip_serve);
            // 设置文字
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            // 设置超链接的事件生效
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, the watcher stops querying and only re-queues orders every second until
        // onResume sets the flag again.
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Finishing also signals from onStop, so the watcher can get "finish" twice; the second
        // one stays in the queue after the loop has ended.
        signalFinish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the activity is only being hidden and is not finishing, signalFinish does nothing
        // here.
        signalFinish();
    }

}
