/*
 * Builds centred, long-duration custom toasts that show a single HTML-formatted tip over the
 * current main activity. Both overloads return early when no activity is held. Otherwise they
 * inflate the same tip layout on the UI thread, pass the toast through SafeToast.hook and log any
 * thrown error under one debug key.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.text.DecimalFormat;

public class RewardToast {

    /**
     * Shows how many more red packets are estimated; count goes into the text as is, so 0 or
     * negative numbers show unchanged.
     */
    public static void showRewardToast(final int count) {

        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        final Activity   activity = AdVideoHelper.mainActivity.get();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_toast_rewardtip, null);
                    TextView rewardTip = rootView.findViewById(R.id.rewardTip);
                    // The two parts are joined with an HTML line break, so Html.fromHtml renders
                    // them as two lines in one TextView with the count highlighted.
                    String rewardTip1 = "预估再领<font color='#f37961'>" + count + "个红包</font>";
                    String rewardTip2 = rewardTip1 + "<br/>可<font color='#f37961'>微信提现</font>";
                    rewardTip.setText(Html.fromHtml(rewardTip2));
                        // The view comes from the activity, but the toast is created from the
                        // context held by XSBusi.
                        Toast toast = new Toast(XSBusi.context);
                        SafeToast.hook(toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(rootView);
                    toast.show();
                } catch (Throwable th) {
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }

    /**
     * Java picks the overload by argument type, so an int argument goes to the count version and a
     * boolean comes here.
     */
    public static void showRewardToast(final boolean isFullVideo) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        final Activity    activity = AdVideoHelper.mainActivity.get();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_toast_rewardtip, null);
                    TextView rewardTip = rootView.findViewById(R.id.rewardTip);
                    // This check runs first, so when the success count equals the withdraw limit,
                    // this message wins whatever isFullVideo is.
                    if (XSBusiSdk.getSUCCCount() == XSBusiSdk.getWithdraw3Limit()) {
                        rewardTip.setText(Html.fromHtml("本次视频观看完<br/>即可提现<font color='#f37961'>0.3元</font>"));
                    } else if (isFullVideo) {
                        rewardTip.setText(Html.fromHtml("本次视频观看完<br/>可获得<font color='#f37961'>翻倍奖励</font>"));
                    } else {
                        // Shows 300 minus the balance to two decimals, for example a balance of
                        // 12.5 gives 287.50. The pattern always keeps at least one integer digit,
                        // and a balance above 300 shows a negative amount. A non-numeric balance
                        // throws into the catch.
                        String formatRMB = new DecimalFormat("#######0.00").format(300.0f - Float.parseFloat(XSBusiSdk.getUserAmount()));
                        String rewardTip1 = "再赚<font color='#f37961'>" + formatRMB + "元</font>";
                        String rewardTip2 = rewardTip1 + "<br/>可提现<font color='#f37961'>300</font>元";
                        rewardTip.setText(Html.fromHtml(rewardTip2));
                    }

                    // The toast setup matches the count overload: the toast is hooked, centred and
                    // long.
                    Toast toast = new Toast(XSBusi.context);
                    SafeToast.hook(toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(rootView);
                    toast.show();
                } catch (Throwable th) {
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }
}
