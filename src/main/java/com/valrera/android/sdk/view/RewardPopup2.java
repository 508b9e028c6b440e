/*
 * Overlays a full-screen view announcing a reward amount on the current main activity, then fades
 * it and detaches it. showRewardPopup builds the view on the UI thread and adds it to the
 * activity's content frame. The constructor inflates the layout and posts a 1.5 second delay,
 * followed by a 200 ms alpha animation whose end listener removes the view from its parent.
 */
package com.valrera.android.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

/**
 * Full-screen popup showing the reward amount, fading out after a short delay.
 */
public class RewardPopup2 extends FrameLayout {

    /**
     * type is passed to initView but has no effect there, and only amount is displayed.
     */
    public RewardPopup2(Context context,int type,float amount) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.reward_popup2, this);
        initView(type,amount);
    }

    private void initView(int type,float amount) {
        TextView tvDouble = findViewById(R.id.double_reward_tv);
        tvDouble.getPaint().setFakeBoldText(true);
        // The float is concatenated as is, so 0.3f shows as +0.3 followed by the unit.
        tvDouble.setText("+"+amount+" 元");
        // Fades the whole popup from opaque to transparent, and the accelerate interpolator makes
        // the last part of the fade the fastest.
        final ValueAnimator valueAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The parent check covers a popup that was already removed before the fade ended.
                ViewGroup parent = (ViewGroup) getParent();
                if(parent != null){
                    parent.removeView(RewardPopup2.this);
                }
            }
        });

        // Keeps the amount fully visible for 1500 ms before fading, so the popup lives about 1.7
        // seconds in total.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        },1500);
    }


    public static void showRewardPopup(int type,float amount){
        // Returns silently with no activity, so callers get no sign that nothing was shown.
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mainActivity is read again inside the runnable rather than captured. If it
                    // was cleared in between, the resulting failure falls into the catch below.
                    RewardPopup2 rewardPopup2 = new RewardPopup2(AdVideoHelper.mainActivity.get(),type,amount);
                    FrameLayout rootView = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                    rootView.addView(rewardPopup2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } catch (Throwable th) {
                    XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
                }
            }
        });
    }

}
