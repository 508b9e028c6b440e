/*
 * Shows a lucky-draw wheel tied to a withdrawal countdown. Tapping start asks XSBusiSdk for a
 * draw, and a successful result spins the wheel to a sector picked from the reward type. When the
 * spin ends, the result panel appears and the tip view is told of the win. The dialog registers as
 * the tip view's countdown listener, shows the remaining time and closes itself when time runs
 * out, unless a spin is under way. While isStartLuck is set, the close button and the back key are
 * ignored. dismiss stops the spin and unregisters the listener.
 */
package com.valrera.android.sdk.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.StrokeTextView;
import com.valrera.android.sdk.view.WithdrawTipView;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.Random;

public class LuckDialog extends BaseDialog implements WithdrawTipView.CountDownListener {

    private WithdrawTipView withdrawTipView;
    private final Activity activity;

    private StrokeTextView luckTip;
    private ImageView ivLuckTable, ivLuckGet, ivLuckStart;
    private LinearLayout llTab;
    private RelativeLayout rlResult;
    private TextView tvLuckType, tvLuckValue;
    private ObjectAnimator rotatingAnimator;
    /**
     * Set from the moment a successful draw starts spinning until the spin's end handler runs;
     * meanwhile it blocks the close button, back key and countdown-driven dismissal.
     */
    private boolean isStartLuck;

    public LuckDialog(WithdrawTipView withdrawTipView, Activity activity) {
        super(activity);
        this.withdrawTipView = withdrawTipView;
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_luck;
    }

    @Override
    protected void processLogic() {
        super.processLogic();

        findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (isStartLuck) return;
            dismiss();
        });

        ivLuckTable = findViewById(R.id.iv_luck_table);
        luckTip = findViewById(R.id.luckdrawTip);
        ivLuckStart = findViewById(R.id.iv_luck_start);

        ivLuckStart.setOnClickListener(v -> {
            if (!Utils.isFastClick()) {
                // Disabling before the request stops a second draw while one is pending; the
                // button is enabled again only when the draw fails, since a success ends on the
                // result panel.
                ivLuckStart.setEnabled(false);
                onStartLuck();
            }
        });

        llTab = findViewById(R.id.ll_tab);
        rlResult = findViewById(R.id.rl_result);
        tvLuckType = findViewById(R.id.tv_luck_type);
        tvLuckValue = findViewById(R.id.tv_luck_value);
        ivLuckGet = findViewById(R.id.iv_luck_get);
        ivLuckGet.setOnClickListener(v -> dismiss());
        findViewById(R.id.iv_luck_close).setOnClickListener(v -> dismiss());

        // Registers for countdown ticks from the tip view; dismiss undoes this registration.
        withdrawTipView.setCDListener(this);
    }

    private void onStartLuck() {
        if (withdrawTipView != null) {
            // The draw is requested with the tip's expiredTime, and result handling is posted to
            // the activity's UI thread. The result is ignored if the dialog has closed in the
            // meantime.
            XSBusiSdk.luckDraw(withdrawTipView.getWithdrawTip().expiredTime, luckDrawResult -> activity.runOnUiThread(() -> {
                if (isShowing()) {
                    // A code of "0" is the only result treated as success.
                    if (luckDrawResult.code.equals("0")) {
                        onStartRotating(luckDrawResult);
                    } else {
                        ivLuckStart.setEnabled(true);
                        SafeToast.show(activity, luckDrawResult.msg, Toast.LENGTH_LONG);
                    }
                }
            }));
        } else {
            dismiss();
        }
    }

    private void onStartRotating(LuckDrawResult luckDrawResult) {
        isStartLuck = true;
        int index;
        // Reward type 1 lands on sector 4 or 8, and every other type lands on 2 or 6, chosen at
        // random. For index 4 the target is 1800 + 180 + 22 = 2002 degrees, which is five turns
        // plus 202.
        if (luckDrawResult.rewardType == 1) {
            index = new Random().nextBoolean() ? 4 : 8;
        } else {
            index = new Random().nextBoolean() ? 2 : 6;
        }
        // five full turns, then land in the middle of the chosen 45-degree sector
        int rotating = 1800 + index * 45 + 22;
        rotatingAnimator = ObjectAnimator.ofFloat(ivLuckTable, "rotation", 0f, rotating);
        rotatingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotatingAnimator.setDuration(3000);
        rotatingAnimator.start();
        // Adding the listener after start is still in time, because the end callback comes only
        // after the 3000 ms run.
        rotatingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Swaps the wheel controls for the result panel, pops the panel in with a scale
                // animation and passes the result to the tip view before the spin lock is
                // released.
                llTab.setVisibility(View.GONE);
                tvLuckType.setText(luckDrawResult.rewardType == 1 ? "恭喜获得现金奖励" : "恭喜获得提现机会");
                tvLuckValue.setText(luckDrawResult.rewardValue + "元");
                rlResult.setVisibility(View.VISIBLE);
                showContentViewAnim(rlResult);
                if (withdrawTipView != null) {
                    withdrawTipView.onLuckyDrawSuccess(luckDrawResult);
                }
                isStartLuck = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Grows the view from half size to full on both axes over 300 ms, starting slowly.
     */
    protected void showContentViewAnim(View contentView) {
        if (contentView != null) {
            AnimatorSet expandAnim = new AnimatorSet();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(contentView, "scaleX", 0.5f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(contentView, "scaleY", 0.5f, 1f);
            expandAnim.setDuration(300);
            expandAnim.setInterpolator(new AccelerateInterpolator());
            expandAnim.play(scaleXAnim).with(scaleYAnim);
            expandAnim.start();
        }
    }

    @Override
    public void onBackPressed() {
        if (isStartLuck) return;
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Stops any spin that is still running once the dialog is gone.
        if (rotatingAnimator != null) {
            rotatingAnimator.cancel();
        }

        if (withdrawTipView != null) {
            // Unregistering keeps later countdown ticks from updating a dismissed dialog.
            withdrawTipView.removeCDListener(this);
        }
    }

    @Override
    public void onTick(String countDownStr) {
        // Rebuilds the tip on every tick through Html.fromHtml, with the remaining time shown in
        // red.
        luckTip.setText(Html.fromHtml("每次提现机会，均可随机抽取一次提现金额<br/>本次提现机会即将消失，剩余 <font color=#FF0000>" + countDownStr + "</font>"));
    }

    @Override
    public void onFinish() {
        luckTip.setText(Html.fromHtml("每次提现机会，均可随机抽取一次提现金额<br/>本次提现机会即将消失，剩余 <font color=#FF0000>" + "00:00" + "</font>"));
        // If a spin is in progress, the dialog stays open so the result can still be shown.
        if (!isStartLuck) {
            dismiss();
        }
    }
}
