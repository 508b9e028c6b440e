/*
 * Renders one withdraw tip row, whose button image, text and progress bar depend on the tip's
 * type. TYPE_LUCKDRAW shows fixed point progress toward pbMax. The other two types run a
 * once-per-second countdown on a main-looper Handler until the tip's expiredTime, show the time
 * left as mm:ss, and remove the row when it reaches zero. An optional CountDownListener mirrors
 * each tick and the finish, and clearView and onDetachedFromWindow cancel pending ticks. Button
 * taps are throttled by Utils.isFastClick, and the withdraw-now path casts the host activity to
 * WithdrawRedActivity.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawRedActivity;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.dialog.LuckDialog;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.utils.Utils;

public class WithdrawTipView extends FrameLayout {
    public static final int TYPE_LUCKDRAW = 0;
    public static final int TYPE_LUCKDRAWNOW = 1;
    public static final int TYPE_WITHDRAWNOW = 2;
    private CountDownListener cdListener;
    /**
     * Last computed seconds remaining, kept so a listener attached later gets the current value at
     * once.
     */
    private long curCd;
    /**
     * Set only by clearView, and it tells setCDListener to report onFinish instead of a tick.
     */
    private boolean hasClear;
    private Activity activity;
    /**
     * Created lazily on the first countdown and bound to the main looper, so each tick updates
     * views on the UI thread.
     */
    private Handler mHandler;
    private ImageView ivTipOp;
    private ProgressBar pbTipProgress;
    private TextView tvTipExtra;
    private TextView tvTipInfo;
    private WithdrawTip mWithdrawTip;

    /**
     * The tip is stored before initView, because initView reads its type, pbMax, value and
     * expiredTime.
     */
    public WithdrawTipView(Activity activity, WithdrawTip withdrawTip) {
        super(activity);
        this.activity = activity;
        this.mWithdrawTip = withdrawTip;
        initView();
    }

    public void addToContainer(ViewGroup parentView) {
        parentView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void initView() {
        setPadding(0, Utils.dip2px(getContext(), 10), 0, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.item_withdraw_tip, this);
        ivTipOp = findViewById(R.id.tipOp);
        ivTipOp.setImageResource(getTipOpImageResId());
        // Every type but TYPE_LUCKDRAW pulses; it keeps a static button.
        if (mWithdrawTip.type != TYPE_LUCKDRAW) {
            setScaleAnim(ivTipOp);
        }
        ivTipOp.setOnClickListener(view -> {
            if (!Utils.isFastClick()) {
                if (mWithdrawTip.type == TYPE_LUCKDRAWNOW) {
                    showLuckDialog();
                } else if (mWithdrawTip.type == TYPE_LUCKDRAW) {
                    // Same point gap as the row text. For example, pbMax 100 and value "60" give
                    // 40 points still needed.
                    SafeToast.show(ValreRaApplication.mApplication, "再得" + (mWithdrawTip.pbMax - Utils.getIntValue(mWithdrawTip.value)) + "分，获得额外提现机会。", Toast.LENGTH_SHORT);
                } else if (mWithdrawTip.type == TYPE_WITHDRAWNOW) {
                    ((WithdrawRedActivity) activity).onLuckyWithdraw(mWithdrawTip);
                }
            }
        });
        tvTipInfo = findViewById(R.id.tipInfo);
        tvTipInfo.getPaint().setFakeBoldText(true);
        pbTipProgress = findViewById(R.id.tipProgress);
        // Every type uses pbMax as the maximum, but the countdown types set progress in seconds,
        // so for them pbMax is compared against seconds.
        pbTipProgress.setMax(mWithdrawTip.pbMax);
        TextView progressText = findViewById(R.id.progressText);
        progressText.getPaint().setFakeBoldText(true);
        tvTipExtra = findViewById(R.id.tipExtra);
        // Hidden by default, and only the TYPE_LUCKDRAW branch makes it visible.
        tvTipExtra.setVisibility(View.GONE);
        if (mWithdrawTip.type == TYPE_LUCKDRAWNOW) {
            // Each countdown type overrides onTimeTick to redraw its own text, because the base
            // ticker does nothing.
            startCountDown(new CountDownTicker(mWithdrawTip.expiredTime) {
                @Override
                public void onTimeTick(long remainSeconds) {
                    super.onTimeTick(remainSeconds);
                    // For example, 125 seconds left sets progress to 125 and shows 02:05.
                    pbTipProgress.setProgress((int) remainSeconds);
                    tvTipInfo.setText(Html.fromHtml("本次<font color=#FE5D71>抽奖</font>机会剩余<font color=#FE5D71>" + getCountDownStr(remainSeconds) + "</font>分"));
                }
            });
        } else if (mWithdrawTip.type == TYPE_LUCKDRAW) {
            tvTipInfo.setText(Html.fromHtml("再得<font color=#FF4200>" + (mWithdrawTip.pbMax - Utils.getIntValue(mWithdrawTip.value)) + "</font>分，获得额外提现机会"));
            tvTipExtra.setVisibility(View.VISIBLE);
            pbTipProgress.setProgress(Utils.getIntValue(mWithdrawTip.value));
            progressText.setText(mWithdrawTip.value + "/" + mWithdrawTip.pbMax);
            progressText.setVisibility(View.VISIBLE);
            ViewGroup progressSpan = findViewById(R.id.progressSpan);
            ViewGroup.LayoutParams layoutParams = progressSpan.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).topMargin = Utils.dip2px(getContext(), 5);
            progressSpan.setLayoutParams(layoutParams);
        } else if (mWithdrawTip.type == TYPE_WITHDRAWNOW) {
            startCountDown(new CountDownTicker(mWithdrawTip.expiredTime) {
                @Override
                public void onTimeTick(long remainSeconds) {
                    super.onTimeTick(remainSeconds);
                    pbTipProgress.setProgress((int) remainSeconds);
                    tvTipInfo.setText(Html.fromHtml("可提现<font color=#FE5D71>" + mWithdrawTip.value + "</font>元，剩余<font color=#FE5D71>" + getCountDownStr(remainSeconds) + "</font>分"));
                }
            });
        }

    }

    private void showLuckDialog() {
        // getContext returns the Activity given to the constructor, so this cast holds.
        LuckDialog luckDialog = new LuckDialog(this, (Activity) getContext());
        luckDialog.show();
        luckDialog.setOnDismissListener(dialog -> {
        });
    }

    /**
     * Pulses between 90% and full size every 500 ms, reversing without end. Nothing in this class
     * cancels it, so it runs as long as the animator lives.
     */
    private static void setScaleAnim(View imageView) {
        AnimatorSet scaleSet = new AnimatorSet();
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.9f, 1.0f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.9f, 1.0f);
        scaleAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
        scaleSet.setDuration(500L);
        scaleSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleSet.play(scaleAnimatorX).with(scaleAnimatorY);
        scaleSet.start();
    }

    private void startCountDown(final CountDownTicker action) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Remaining time is recomputed from the clock on each call rather than counted down, so
        // late posts do not add drift. For example, an expiry 125,400 ms ahead gives 125 seconds,
        // because integer division drops the 400 ms.
        long remainSeconds = (action.expiredTime - XSSdk.getCurrentTime()) / 1000;
        this.curCd = remainSeconds;
        // At zero or below, the row removes itself, any listener gets onFinish, and no further
        // tick is posted.
        if (remainSeconds <= 0) {
            clearView();
            if (cdListener != null) {
                cdListener.onFinish();
            }
            return;
        }
        // The row is updated first, then the listener is told, and only then is the next tick
        // scheduled.
        action.onTimeTick(remainSeconds);
        if (cdListener != null) {
            cdListener.onTick(getCountDownStr(remainSeconds));
        }
        // The runnable re-enters this method every second until time runs out or
        // removeCallbacksAndMessages drops it.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startCountDown(action);
            }
        }, 1000);
    }

    /**
     * For example, 605 seconds gives 10:05. Minutes are not capped at 59, so 3,700 seconds gives
     * 61:40.
     */
    private String getCountDownStr(long totalSeconds) {
        long minute = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        String secondStr = seconds < 10 ? "0" + seconds : "" + seconds;
        return minuteStr + ":" + secondStr;
    }

    /**
     * Safe to repeat: pending ticks are dropped each time, and removal is skipped once the row has
     * no parent.
     */
    public void clearView() {
        hasClear = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Stops ticks whenever the view leaves the window, but it does not set hasClear, so a listener
     * attached afterwards still receives a tick instead of onFinish.
     */
    protected void onDetachedFromWindow() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only TYPE_LUCKDRAWNOW gets a separate icon, and the other types share one.
     */
    private int getTipOpImageResId() {
        if (mWithdrawTip.type == TYPE_LUCKDRAWNOW) {
            return R.mipmap.ic_lucky_withdraw;
        } else if (mWithdrawTip.type == TYPE_WITHDRAWNOW) {
            return R.mipmap.ic_withdraw_small;
        } else {
            return R.mipmap.ic_withdraw_small;
        }
    }

    public WithdrawTip getWithdrawTip() {
        return mWithdrawTip;
    }

    /**
     * Replaces any earlier listener and syncs it at once. When no countdown has run, as for
     * TYPE_LUCKDRAW, curCd is 0 and the first tick reads 00:00.
     */
    public void setCDListener(CountDownListener countDownListener) {
        this.cdListener = countDownListener;
        if (this.hasClear) {
            countDownListener.onFinish();
        } else {
            countDownListener.onTick(getCountDownStr(this.curCd));
        }
    }

    /**
     * Clears only when the same instance is passed, so an old caller cannot detach a newer
     * listener.
     */
    public void removeCDListener(CountDownListener countDownListener) {
        if (this.cdListener == countDownListener) {
            this.cdListener = null;
        }
    }

    /**
     * Removes the row, finishes and drops the listener so it gets no more calls, then passes the
     * result to the host activity.
     */
    public void onLuckyDrawSuccess(LuckDrawResult luckDrawResult) {
        clearView();
        if (this.cdListener != null) {
            this.cdListener.onFinish();
            this.cdListener = null;
        }
        ((WithdrawRedActivity) this.activity).onLuckyDrawSuccess(luckDrawResult);
    }


    /**
     * Holds the expiry in milliseconds, on the same clock as XSSdk.getCurrentTime, and subclasses
     * override onTimeTick to redraw the row.
     */
    private class CountDownTicker {
        public long expiredTime;

        private CountDownTicker(long expiredTime) {
            this.expiredTime = expiredTime;
        }

        public void onTimeTick(long remainSeconds) {
        }
    }

    /**
     * onTick receives an mm:ss string once per second, and onFinish marks the end or removal of
     * the countdown.
     */
    public interface CountDownListener {
        void onTick(String countDownStr);

        void onFinish();
    }
}
