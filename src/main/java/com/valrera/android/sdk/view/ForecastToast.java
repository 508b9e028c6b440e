/*
 * Shows a centred, short custom toast that forecasts progress toward a withdrawal, with its two
 * text lines chosen by an integer kind. It takes the current activity from
 * AdVideoHelper.mainActivity and builds the view on that activity's UI thread. The texts are
 * filled from XSBusiSdk account data or from WithdrawServiceV5, and the toast passes through
 * SafeToast.hook before it is shown. Any error thrown while building is caught and reported
 * through XSSDKDebug, so no exception reaches the caller.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.math.BigDecimal;

public class ForecastToast {
    public static void showRewardToast() {
    }

    /**
     * Does nothing when no activity is held or the weak reference has been cleared. Kinds 1, 2, 3,
     * 5 and 6 have their own texts, and every other value, including 0 and 4, uses the final else
     * branch.
     */
    public static void showRewardToast(final int kind) {
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
            final Activity activity = AdVideoHelper.mainActivity.get();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_toast_forecast_new, null);
                        // The layout is inflated from the activity, while the toast itself is
                        // created from the context held by XSBusi.
                        Toast toast = new Toast(XSBusi.context);
                        SafeToast.hook(toast);
                        TextView rewardTip1 = rootView.findViewById(R.id.rewardTip1);
                        TextView rewardTip2 = rootView.findViewById(R.id.rewardTip2);
                        if (kind == 1) {
                            rewardTip1.setText("打款申请已提交");
                            rewardTip2.setText(Html.fromHtml("即可微信提现<font color='#f37961'>" + 300 + "元</font>"));
                        } else if (kind == 2) {
                            rewardTip1.setText("请再次核对收款信息 ");
                            // Shows a fixed highlighted message when WeChat is not bound or the
                            // stored name is null or empty, so a blank name is never shown as the
                            // account.
                            if (!XSBusiSdk.isWXBind() || TextUtils.isEmpty(UnityNative.getUserWxName())) {
                                rewardTip2.setText(Html.fromHtml("收款账户：<font color='#f37961'>微信未登录</font>"));
                            } else {
                                rewardTip2.setText("收款账户：" + UnityNative.getUserWxName());
                            }
                        } else if (kind == 3) {
                            rewardTip1.setText("距离提现更近一步");
                            rewardTip2.setText(Html.fromHtml("打款渠道：<font color='#f37961'>微信零钱</font>"));
                        } else if (kind == 5) {
                            // The count is 80 minus today's correct answers, for example 72
                            // correct gives 8. It is not clamped, so more than 80 correct gives a
                            // negative number.
                            rewardTip1.setText(Html.fromHtml("今日再答对<font color='#f37961'>" + (80 - XSBusiSdk.getDailySUCCCount()) + "题</font>"));
                            rewardTip2.setText(Html.fromHtml("即可微信提现<font color='#f37961'>" + 300 + "元</font>"));
                        } else if (kind == 6) {
                            double nextWithdrawAmount = ServiceManager.getService(WithdrawServiceV5.class).hasNextWithdrawAmount();
                            // sub subtracts in decimal, so a target of 0.3 and a balance of 0.1
                            // give 0.2 rather than 0.19999999999999998. A non-numeric balance
                            // makes parseDouble throw, which lands in the catch.
                            rewardTip1.setText(Html.fromHtml("再赚<font color='#f37961'>" + ForecastToast.sub(nextWithdrawAmount, Double.parseDouble(XSBusiSdk.getUserAmount())) + "元</font>"));
                            rewardTip2.setText(Html.fromHtml("可<font color='#f37961'>提现" + nextWithdrawAmount + "元</font>"));
                        } else {
                            // Measures against a fixed target of 300, for example a balance of
                            // 12.5 shows 287.5.
                            rewardTip1.setText(Html.fromHtml("再赚<font color='#f37961'>" + ForecastToast.sub(300.0d, Double.parseDouble(XSBusiSdk.getUserAmount())) + "元</font>"));
                            rewardTip2.setText(Html.fromHtml("可<font color='#f37961'>提现300元</font>"));
                        }
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(rootView);
                        toast.show();
                    } catch (Throwable th) {
                        // Any failure, such as a missing view id or a bad number, only logs this
                        // key, and no toast appears.
                        XSSDKDebug.onError("REWARDTOAST_ERROR");
                    }
                }
            });
        }
    }

    /**
     * BigDecimal.valueOf uses each double's shortest decimal string, so the subtraction is exact
     * before the result is converted back to double.
     */
    private static double sub(double minuend, double subtrahend) {
        return BigDecimal.valueOf(minuend).subtract(BigDecimal.valueOf(subtrahend)).doubleValue();
    }
}
