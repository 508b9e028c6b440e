/*
 * Counts points in the preferences and turns every full draw score into a draw chance that expires
 * 600 s ahead on the server-corrected clock. Chances and withdraw-chance rewards are stored as
 * JSON arrays, and expired entries are dropped on each read. luckDraw spends a chance on the
 * server: a cash reward updates the balance through GameDataService and refreshes the account,
 * while any other type is stored as a reward. onScore and the draw's success path share the
 * instance lock for their edits.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.android.LuckDrawCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDrawBean;
import com.valrera.android.xsbusi.module.LuckDrawConfig;
import com.valrera.android.xsbusi.module.LuckDrawReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lucky draws: each synthesis scores a point, the draw score gives a draw chance, and a draw on
 * the server gives cash or a withdraw chance. Chances and rewards last 600 s.
 */
public class LuckDrawServiceV3 extends BaseService<LuckDrawConfig> {
    private static final String KEY_SCORE = "LUCK_DRAW_SCORE";
    private static final String KEY_CHANCES = "LUCK_DRAW_CHANCES";
    private static final String KEY_REWARDS = "LUCK_DRAW_REWARDS";
    /**
     * 600,000 ms, added to the current server-corrected time for both chances and rewards.
     */
    private static final long EXPIRE_TIME = 600 * 1000;
    /**
     * This is used while no config has loaded; a loaded score of 0 or 1 gives a chance on every
     * point.
     */
    private static final int DEFAULT_DRAW_SCORE = 100;

    @Override
    protected String getRequestAction() {
        return "dg/luck/config";
    }

    public synchronized void onScore() {
        int score = getScore() + 1;
        // Example: a score of 99 with a draw score of 100 becomes 100, which adds a chance
        // expiring now plus 600,000 ms and resets the score to 0.
        if (score >= getNextDrawScore()) {
            List<Long> chances = getChances();
            chances.add(XSSdk.getCurrentTime() + EXPIRE_TIME);
            // Writing back the filtered list also removes expired chances from storage.
            DataCenter.putString(KEY_CHANCES, JSON.toJSONString(chances));
            score = 0;
        }
        DataCenter.putInt(KEY_SCORE, score);
    }

    public int getScore() {
        return DataCenter.getInt(KEY_SCORE, 0);
    }

    public int getNextDrawScore() {
        return config == null || config.data == null ? DEFAULT_DRAW_SCORE : config.data.score;
    }

    public boolean isWarning() {
        return config != null && config.data != null && config.data.warning;
    }

    /**
     * The expiry times, in ms, of the chances still live.
     */
    public String[] getLuckyDrawChance() {
        List<Long> chances = getChances();
        // The strings keep the stored order, which is the order in which the chances were earned.
        String[] result = new String[chances.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(chances.get(i));
        }
        return result;
    }

    private List<Long> getChances() {
        List<Long> chances = new ArrayList<>();
        for (Long expiredTime : JSON.parseArray(DataCenter.getString(KEY_CHANCES, "[]"), Long.class)) {
            // The expiry must be strictly later than now, so a chance expiring at this very
            // millisecond is dropped.
            if (expiredTime > XSSdk.getCurrentTime()) {
                chances.add(expiredTime);
            }
        }
        return chances;
    }

    public List<LuckDrawReward> getLuckyDrawRewards() {
        List<LuckDrawReward> rewards = new ArrayList<>();
        for (LuckDrawReward reward : JSON.parseArray(DataCenter.getString(KEY_REWARDS, "[]"), LuckDrawReward.class)) {
            if (reward.expireTimeStamp > XSSdk.getCurrentTime()) {
                rewards.add(reward);
            }
        }
        return rewards;
    }

    public void luckDraw(long expiredTime, LuckDrawCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("expiredTime", expiredTime);
        // The anonymous handler's type argument tells postRequest to parse the reply as
        // LuckDrawBean.
        postRequest("dg/luck/draw", params, new RequestHandler<LuckDrawBean>() {
            @Override
            public void onPostRequestSuccess(String url, LuckDrawBean respBean, String body) {
                // This runs on the request's worker thread, and the lock keeps onScore from
                // rewriting the chance list between this read and the write below.
                synchronized (LuckDrawServiceV3.this) {
                    List<Long> chances = getChances();
                    // The long is boxed to Long, so remove(Object) drops one equal entry; if that
                    // chance has expired in the meantime, nothing is removed.
                    chances.remove(expiredTime);
                    DataCenter.putString(KEY_CHANCES, JSON.toJSONString(chances));
                    // Type 1 is cash, and the reply's balance replaces the stored amount; any
                    // other type is kept as a reward for 600 s.
                    if (respBean.data.rewardType == 1) {
                        ServiceManager.getService(GameDataService.class).updateRedAmount(respBean.data.balance);
                        XSBusiSdk.refreshAccount();
                    } else {
                        List<LuckDrawReward> rewards = getLuckyDrawRewards();
                        LuckDrawReward reward = new LuckDrawReward();
                        reward.rewardValue = respBean.data.rewardValue;
                        reward.expireTimeStamp = XSSdk.getCurrentTime() + EXPIRE_TIME;
                        rewards.add(reward);
                        DataCenter.putString(KEY_REWARDS, JSON.toJSONString(rewards));
                    }
                }
                // The callback runs outside the lock, on the worker thread.
                callback.onLuckDrawResult(result(respBean.code, respBean.msg, respBean.data));
            }

            @Override
            public void onPostRequestFail(String url, int httpCode, String msg) {
                // The code is the HTTP status, or "-1" when no response came.
                callback.onLuckDrawResult(result(String.valueOf(httpCode), msg, null));
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                callback.onLuckDrawResult(result(code, msg, null));
            }
        });
    }

    private static LuckDrawResult result(String code, String msg, LuckDrawBean.Data data) {
        LuckDrawResult result = new LuckDrawResult();
        result.code = code;
        result.msg = msg;
        // On failures data is null, which leaves rewardType at 0 and rewardValue null, so callers
        // must check code first.
        if (data != null) {
            result.rewardType = data.rewardType;
            result.rewardValue = data.rewardValue;
        }
        return result;
    }
}
