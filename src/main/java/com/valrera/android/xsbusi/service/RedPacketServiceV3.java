/*
 * Tracks two kinds of game progress, syntheses and level passes, in counters persisted through
 * DataCenter, and answers the game through bridge callbacks named "synthetic_reward",
 * "pass_reward", "use_props" and "pass_config". reportSynthetic counts down a stored remaining
 * value whose starting size comes from the combine rules; when it runs out it posts dg/hc/draw,
 * and a successful reply raises the lifetime and daily success counters, updates the red balance
 * and may set WithdrawServiceV5.isExpired. getPassReward() raises the pass counters locally and
 * uses the force-ad rules and the stored last trigger to decide whether to show an ad first, while
 * getPassReward(boolean) posts dg/gq/draw instead. Both daily counters share one date key and are
 * cleared by checkDailyData once the formatted current date differs from it.
 */
package com.valrera.android.xsbusi.service;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.PassRewardBean;
import com.valrera.android.xsbusi.module.PassRewardResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@Deprecated
public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    /**
     * The pass and success counters only grow in this class, while the two daily counters are
     * wiped whenever KEY_DAILY_DATE no longer matches today's formatted date.
     */
    private static final String KEY_ALL_SYNTHETIC_COUNT = "all_synthetic_count";
    private static final String KEY_PASS_COUNT = "PASS_COUNT";
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_DAILY_PASS_COUNT = "DAILY_PASS_COUNT";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    /**
     * Default -1 from DataCenter marks that no synthesis cycle has started yet, which
     * reportSynthetic treats differently from a stored count.
     */
    private static final String KEY_REMAINING_COUNT = "remaining_count";

    /**
     * Stored as "groupStart_ruleIndex_passCount" by saveLastForce and split apart again by
     * hasExtraReward.
     */
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";

    /**
     * Used only to build comparable day strings from TimeService's clock, so the daily counters
     * roll over whenever this formatted string changes.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    /**
     * With a combine rate of 3 and nothing stored, calls go 2, 1, then 0, which refills the
     * counter with a fresh rate and requests a reward, so every third synthesis draws. A rate of 1
     * rewards on the very first call, and a refill of 3 again needs three calls because the next
     * call stores 3 - 1.
     */
    public void reportSynthetic() {
        //计算剩余次数
        int remain = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if(remain == -1) {
            remain = getCombineRate() - 1;
        }else{
            remain = remain -1;
        }
        // The refill rate is computed before the asynchronous draw raises the success count, so it
        // is chosen from the pre-draw count.
        if(remain <= 0) {
            int comReward = getCombineRate();
            DataCenter.putInt(KEY_REMAINING_COUNT, comReward);
            DataCenter.putInt(KEY_ALL_SYNTHETIC_COUNT, comReward);
            //直接给奖励
            getSyntheticReward();
        }else{
            DataCenter.putInt(KEY_REMAINING_COUNT, remain);
        }
    }

    //参与合成
    private void getSyntheticReward() {
        // With four earlier successful draws, both gateNumber and questionId are sent as 5.
        int questionId = getSUCCount() + 1;
        HashMap<String, Object> data = new HashMap<>();
        data.put("gateNumber", questionId);
        data.put("questionId", questionId);

        postRequest("dg/hc/draw", data, new RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestSuccess(String url, RedPacketGetResult result, String body) {
                // A reply without data is routed to the server-error path, so the game receives
                // code -1.
                if(result.data == null) {
                    onPostRequestServerError(url, result.code, result.msg);
                    return;
                }
                //两个值都要增加
                setSUCCCount();
                addDailySUCCount();
                //更新红包余额
                ServiceManager.getService(GameDataService.class).updateRedAmount(result.data.balance);
                // A zero or non-positive amount sends no synthetic_reward callback at all on this
                // success path.
                if(Utils.getFloatValue(result.data.amount) > 0) {
                    XSBusiSdk.refreshAccount();
                    sendSyntheticRewardCallback(new RedPacketRewardResult(0, "msg", 1, result.data.amount));
                }
                //给灌数据
                reportRedInfo();

                //如果单日二次领取超标
                float bigWithdrawPrice = Utils.getFloatValue(ServiceManager.getService(WithdrawServiceV5.class).getBigWithdrawPrice());
                float balance = Utils.getFloatValue(XSBusiSdk.getUserAmount());
                int maxDailySUCCount = ServiceManager.getService(InitConfigService.class).getWithdrawSecondLimit();
                // Both conditions must hold; with a second-limit of 10, it takes the eleventh
                // successful draw of the day while the balance is at least the big withdraw price.
                if(balance >= bigWithdrawPrice && getDailySUCCount() > maxDailySUCCount) {
                    WithdrawServiceV5.isExpired = true;
                }
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                sendSyntheticRewardCallback(new RedPacketRewardResult(-1, msg));
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                sendSyntheticRewardCallback(new RedPacketRewardResult(-1, msg));
            }
        });
    }


    /**
     * Runs after the counters are raised, so the "red_info" event carries the post-draw counts and
     * balance.
     */
    private void reportRedInfo() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("synthetic_count", getSUCCount());
        data.put("pass_count", getPassCount());
        data.put("user_balance", XSBusiSdk.getUserAmount());
        XSSdk.onEvent("red_info", JSON.toJSONString(data));
    }


    /**
     * Replies immediately with code 0 and an empty amount, without any server request.
     */
    public void getPassConfig() {
        sendPassConfigCallback(0, "成功", "");
    }

    private void sendPassConfigCallback(int code, String msg, String amount) {
        HashMap<String, String> result = new HashMap<>();
        result.put("code", code + "");
        result.put("msg", msg);
        result.put("amount", amount);
        BridgeHelper.getBridge().XSSdkCallback("pass_config", JSON.toJSONString(result));
    }


    /**
     * The pass counters are raised before hasExtraReward reads them, so the rules see a count that
     * includes this pass. No server request is made here.
     */
    public void getPassReward() {
        setPassCount();
        addDailyPassCount();
        final int passCount = getPassCount();
        if(hasExtraReward(passCount)) {

            AdData data = new AdData();
            data.setId("pass_reward");
            data.setSource("pass_reward");
            // Passes up to and including getFullVideo() use a full-screen video that ignores
            // cooldown; with a value of 3, passes 1 to 3 do, and pass 4 onward gets a reward
            // video.
            if(isFullVideoMode(passCount)) {
                data.setType("full_video");
                data.setCdIgnor(true);
            }else{
                data.setType("reward_video");
            }
            XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                private long playTime = 0;
                @Override
                public void onAdPlay() {
                    XSSdk.onEvent("pass_video_pass_"+ passCount);
                    playTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void onAdOver() {
                    // The game receives code 0 whether the ad finishes, fails or is in cooldown.
                    sendPassRewardCallback(new PassRewardResult(0, "成功", ""));
                }

                @Override
                public void onAdError() {
                    sendPassRewardCallback(new PassRewardResult(0, "成功", ""));
                }

                @Override
                public void onAdCD() {
                    sendPassRewardCallback(new PassRewardResult(0, "成功", ""));
                }
            });
        }else {
            sendPassRewardCallback(new PassRewardResult(0, "成功", ""));
        }
    }


    /**
     * Sends the next pass number as taskId and raises the pass counters only when the reply
     * carries data; the game gets 0 with the amount, -1 when the amount is not positive (counters
     * still raised) or -2 on request or server errors.
     */
    public void getPassReward(boolean invoke) {
        int taskId = getPassCount() + 1;
        HashMap<String, Object> data = new HashMap<>();
        data.put("taskId", taskId);
        postRequest("dg/gq/draw", data, new RequestHandler<PassRewardBean>() {
            @Override
            public void onPostRequestSuccess(String url, PassRewardBean result, String body) {
                if(result.data == null) {
                    onPostRequestServerError(url, result.code, result.msg);
                    return;
                }
                setPassCount();
                addDailyPassCount();
                ServiceManager.getService(GameDataService.class).updateRedAmount(result.data.balance);
                if(Utils.getFloatValue(result.data.amount) <= 0) {
                    sendPassRewardCallback(new PassRewardResult(-1, "无奖励金额"));
                }else{
                    XSBusiSdk.refreshAccount();
                    sendPassRewardCallback(new PassRewardResult(0, "成功", result.data.amount));
                }
            }

            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                sendPassRewardCallback(new PassRewardResult(-2, msg));
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                sendPassRewardCallback(new PassRewardResult(-2, msg));
            }
        });
    }


    private void sendPassRewardCallback(PassRewardResult result) {
        BridgeHelper.getBridge().XSSdkCallback("pass_reward", JSON.toJSONString(result));
    }

    /**
     * The ad id and source are built from the prop type, so type 2 yields "props_2".
     */
    public void onUseProps(final int propsType) {
        AdData data = new AdData();
        data.setId("props_"+ propsType);
        data.setSource("props_"+ propsType);
        data.setType("reward_video");
        XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                // The game is told 1 on play, 0 on finish and -1 on error or cooldown. The same
                // payload also goes out as an analytics event.
                sendUsePropsCallback(1,propsType);
            }

            @Override
            public void onAdOver() {
                sendUsePropsCallback(0,propsType);
            }

            @Override
            public void onAdError() {
                sendUsePropsCallback(-1,propsType);
            }

            @Override
            public void onAdCD() {
                sendUsePropsCallback(-1,propsType);
            }
        });
    }

    private void sendSyntheticRewardCallback(RedPacketRewardResult result) {
        BridgeHelper.getBridge().XSSdkCallback("synthetic_reward", JSON.toJSONString(result));
    }

    private void sendUsePropsCallback(int code, int propsType) {
        HashMap<String, Object> result = new HashMap<>();
        // The code is sent as a string and propsType as a number in the same JSON.
        result.put("code", code + "");
        result.put("propsType", propsType);
        XSSdk.onEvent("use_props", JSON.toJSONString(result));
        BridgeHelper.getBridge().XSSdkCallback("use_props", JSON.toJSONString(result));
    }


    /**
     * A plain read then write of the lifetime success count, with no locking of its own.
     */
    public void setSUCCCount() {
        DataCenter.putInt(KEY_SUC_COUNT, getSUCCount() + 1);
    }

    public int getSUCCount() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }

    /**
     * Calling checkDailyData first makes a counter left from an earlier day read as 0.
     */
    public int getDailySUCCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }
    /**
     * Reading through getDailySUCCount means the first increment on a new day stores 1, not the
     * old total plus one.
     */
    public void addDailySUCCount() {
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        // This and addDailyPassCount stamp today's date on the daily counters.
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }


    public void setPassCount() {
        DataCenter.putInt(KEY_PASS_COUNT, getPassCount() + 1);
    }
    public int getPassCount() {
        return DataCenter.getInt(KEY_PASS_COUNT, 0);
    }
    public void addDailyPassCount() {
        DataCenter.putInt(KEY_DAILY_PASS_COUNT, getDailyPassCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }
    public int getDailyPassCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_PASS_COUNT, 0);
    }
    /**
     * Only removes the daily counters and never writes the date, so until an add method stamps
     * today, each daily read clears them again. A missing date key compares unequal and also
     * clears them.
     */
    private synchronized void checkDailyData() {
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastDate = DataCenter.getString(KEY_DAILY_DATE, null);
        if(!date.equals(lastDate)) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_PASS_COUNT);
        }
    }


    /**
     * The first rule whose inclusive success-count range contains the current count decides, with
     * -1 meaning an open bound; type 1 returns rate as is, type 2 draws randomly, and other types
     * fall through to later rules. No rules or no match gives 1.
     */
    private int getCombineRate() {
        List<CombineRule> combineRules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if(combineRules == null || combineRules.isEmpty()) {
            return 1;
        }
        int sucCount = getSUCCount();
        for(CombineRule combineRule : combineRules) {
            if((combineRule.times[0] == -1 || combineRule.times[0] <= sucCount)&&
                    (combineRule.times[1] == -1 || combineRule.times[1] >= sucCount)) {
                if(combineRule.type == 1) {
                    return combineRule.rate;
                }
                if(combineRule.type == 2) {
                    // Worked ranges: rate 3 and rate2 3 give nextInt(3)+1, so 1 to 3; rate 3 and
                    // rate2 4 give 3 to 4; rate 3 and rate2 6 give nextInt(3)+3, so 3 to 5 with
                    // rate2 itself excluded. nextInt throws when its bound is not positive.
                    if((combineRule.rate2 - combineRule.rate)<=0) {
                        return (new Random().nextInt(combineRule.rate)+1);
                    }else if((combineRule.rate2 - combineRule.rate) == 1) {
                        return (new Random().nextInt(combineRule.rate2 - combineRule.rate + 1) + combineRule.rate);
                    }else{
                        return (new Random().nextInt(combineRule.rate2 - combineRule.rate) + combineRule.rate);
                    }
                }
            }
        }
        return 1;
    }


    /**
     * Each rule whose inclusive pass range holds passCount is checked against the last stored
     * trigger. In a new group it fires at times[0] + rate[0] - 1; in the same group it steps
     * cyclically through rate and fires once passCount reaches the last trigger plus the next gap.
     * A rule that does not fire lets the loop try later rules.
     */
    private boolean hasExtraReward(int passCount) {
        List<AdRule> forceCfgs = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if(forceCfgs == null || forceCfgs.isEmpty()) {
            return false;
        }
        for (AdRule adRule : forceCfgs) {
            if((adRule.times[0] == -1 || passCount >= adRule.times[0]) && (adRule.times[1] == -1 || passCount <= adRule.times[1])) {
                int lastTimesId = -1;
                int lastId = -1;
                int lastPassCount = 0;
                String lastInfo = getLastForce();
                if(!TextUtils.isEmpty(lastInfo)) {
                    // The three parts are the group start, rate index and pass count written by
                    // saveLastForce.
                    String[] split = lastInfo.split("_");
                    lastTimesId = Utils.getIntValue(split[0]);
                    lastId = Utils.getIntValue(split[1]);
                    lastPassCount = Utils.getIntValue(split[2]);
                }
                // Groups are told apart only by times[0]; a rule with times[0] of -1 matches the
                // default lastTimesId when nothing is stored, so it takes this branch with index 0
                // and last pass 0.
                if(lastTimesId == adRule.times[0]) {//同一组
                    lastId = lastId + 1;
                    if(lastId > (adRule.rate.length - 1)) {
                        lastId = 0;
                    }
                    // With times [5,20] and rate [3,2]: pass 7 fires first and stores "5_0_7",
                    // then index 1 needs 7+2 = 9, then the index wraps to 0 and needs 9+3 = 12. A
                    // miss saves nothing, so the same step is retried on the next pass.
                    if(passCount >= (lastPassCount + adRule.rate[lastId])){
                        saveLastForce(adRule.times[0], lastId, passCount);
                        return true;
                    }
                }else{//不同组，看是否满足第一个
                    if(passCount >= (adRule.times[0] + adRule.rate[0] - 1)) {
                        saveLastForce(adRule.times[0], 0, passCount);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void saveLastForce(int times, int id, int passCount) {
        DataCenter.putString(LAST_FORCE_INFO, times +"_"+ id +"_"+ passCount);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }


    private boolean isFullVideoMode(int passCount) {
        return passCount <= ServiceManager.getService(InitConfigService.class).getFullVideo();
    }

    /**
     * This service keeps no config of its own to refresh, so the override has an empty body.
     */
    @Override
    public void checkConfigUpdate() {

    }
}
