/*
 * Runs the cash red-packet flow of a game level: merges are counted, every few merges a reward
 * config is fetched from the server, and the player claims it, sometimes only after watching a
 * video ad. The usual order is reportSynthetic, then getWinRewardConfig, which sends a
 * "redpacket_config" answer carrying a configId. The game then calls getRedPacketReward with that
 * id, which may show an ad and then posts the claim, and the result goes back as "redpacket_got".
 * Pending configs and in-progress claims live in two in-memory collections. Counters, level data
 * and the daily values persist in DataCenter, and the daily values are reset against a shared date
 * stamp.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class RedPacketService extends BaseService<RedPacketConfigV2> {
    /**
     * Total number of gates whose reward config succeeded; the next gate number is this value plus
     * one.
     */
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_PASS_COUNT = "PASS_COUNT";
    private static final String KEY_DAILY_PASS_COUNT = "DAILY_PASS_COUNT";
    /**
     * One date stamp shared by the daily success count, the daily pass count and the anti-mode
     * flag; a mismatch with today clears them.
     */
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_ANTI_MODE = "anti_mode";

    private static final String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";
    private static final String KEY_USER_LEVEL = "USER_LEVEL";

    /**
     * Merges left before the next reward request; -1 (absent) means counting has not started.
     */
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    /**
     * Starts true and is cleared only by a successful config update; nothing in this class sets it
     * back.
     */
    private boolean expired = true;
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";
    /**
     * Two-digit-year day strings, compared as plain strings against TimeService time rather than
     * the device clock.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    /**
     * Example with a rate of 3 and nothing stored: the first call stores 2, the second stores 1,
     * and the third drops to 0, stores a fresh rate and requests a reward, so a reward comes on
     * calls 3, 6, 9 and so on. The rate is drawn again at each reset, so type 2 rules can vary the
     * gap. LuckDrawServiceV3 is notified on every call, before the counting.
     */
    public void reportSynthetic() {
        ServiceManager.getService(LuckDrawServiceV3.class).onScore();
        int remainingSyntheticCount = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if (remainingSyntheticCount == -1) {
            remainingSyntheticCount = getCombineRate() - 1;
        } else {
            remainingSyntheticCount--;
        }
        if (remainingSyntheticCount <= 0) {
            DataCenter.putInt(KEY_REMAINING_COUNT, getCombineRate());
            getWinRewardConfig();
        } else {
            DataCenter.putInt(KEY_REMAINING_COUNT, remainingSyntheticCount);
        }
    }

    /**
     * Gate number of the config request in flight, or -1 when none is pending.
     */
    private int doingReward = -1;

    public void getWinRewardConfig() {
        Map<String, Object> params = new HashMap<>();
        // The success count only advances in the success branch below, so after a failure the next
        // call asks for the same gate again.
        final int times = getSUCCount() + 1;
        // Guards against a second report for the same gate while one is in flight; doingReward is
        // reset to -1 when the config answer is sent, so a finished or failed request allows a
        // retry.
        if(times==doingReward){
            return;
        }
        doingReward = times;
        // The same number is sent as both gateNumber and questionId.
        params.put("gateNumber", times);
        params.put("questionId", times);

        postRequest("xigua/gate/reportV1", params, new RequestHandler<RedPacketValue>() {

            @Override
            public void onPostRequestSuccess(String url, RedPacketValue respBean, String body) {
                if (respBean.data != null) {
                    // Both the total and the daily success counts move only when the server
                    // returned data.
                    setSUCCCount(times);
                    addDailySUCCount();
                    RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();

                    // While LuckDrawServiceV3 reports a warning, the shown value is fixed at 0.01
                    // whatever amount the server sent.
                    boolean isRewardValueWarn = ServiceManager.getService(LuckDrawServiceV3.class).isWarning();
                    if (isRewardValueWarn) {
                        rewardConfig.value = 0.01f;
                    } else {
                        rewardConfig.value = Utils.getFloatValue(respBean.data.amount);
                    }
                    // Source 7 marks the very first gate; getRedPacketReward(String) uses it to
                    // skip the ad step entirely.
                    rewardConfig.realSource = times == 1 ? 7 : 1;
                    rewardConfig.type = 3;
                    rewardConfig.antiMode = respBean.data.antiTag == 1;
                    // Persisting antiTag also restamps the daily date.
                    setAntiMode(respBean.data.antiTag);
                    // hasExtraReward writes LAST_FORCE_INFO when it returns true, so it must run
                    // once per gate. isFullVideo is decided only when an extra reward is granted
                    // and otherwise keeps its default.
                    rewardConfig.hasExtraRewardv2 = hasExtraReward(times);
                    if (rewardConfig.hasExtraRewardv2) {
                        rewardConfig.isFullVideo = isFullVideoMode(times);
                    }
                    rewardConfig.times = times;
                    rewardConfig.index = times;
                    // Coop channels without attribution lose the extra reward, but isFullVideo
                    // keeps its computed value; the channel check below clears both.
                    if (XSBusiSdk.isCoopChannel()) {
                        if (!XSBusiSdk.hasAttr()) {
                            rewardConfig.hasExtraRewardv2 = false;
                        }
                    }
                    if("EE_DEFAUL".equals(ChannelTools.getChannel())){
                        rewardConfig.hasExtraRewardv2 = false;
                        rewardConfig.isFullVideo = false;
                    }
                    float myAmount = ServiceManager.getService(GameDataService.class).getAmount();
                    // Uses the balance held by GameDataService; the claim step reads the balance
                    // from XSBusiSdk instead.
                    if (myAmount < 300) {
                        rewardConfig.isMoveDown = true;
                    }
                    rewardConfig.nextLevelTitleCount = respBean.data.nextLevelTitleCount;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, respBean.data.nextLevelTitleCount);
                    rewardConfig.level = respBean.data.level;
                    // The level is written only when it differs from the stored one.
                    if (DataCenter.getInt(KEY_USER_LEVEL, 0) != respBean.data.level) {
                        DataCenter.putInt(KEY_USER_LEVEL, respBean.data.level);
                    }
                    rewardConfig.huanChongStatus = respBean.data.huanChongStatus;
                    // Kept until a claim succeeds; the game passes this configId back to
                    // getRedPacketReward.
                    rewardConfigMap.put(rewardConfig.configId, rewardConfig);
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", rewardConfig));
                } else {
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
                }
            }

            @Override
            public void onPostRequestFail(String url, int errorCode, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
            }

            @Override
            public void onPostRequestServerError(String url, String serverCode, String msg) {
                // Server errors forward the server's own message instead of the fixed network
                // text.
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }

    private void sendWinRedPacketConfigCallback(RedPacketConfigResult config) {
        // Clears the in-flight guard before every config answer, success or failure, so the next
        // report can go out.
        doingReward = -1;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(config));
    }

    /**
     * Bound to the looper of the thread that builds the service and used only for the 5-second
     * fallback task.
     */
    private final Handler mHandler = new Handler();
    /**
     * Configs waiting to be claimed, keyed by configId.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * ConfigIds whose claim is running; a second tap on the same id is refused until a callback
     * removes it.
     */
    private Set<String> rewardDoingSet = new HashSet<>();

    /**
     * Unknown and already-running ids are both answered with -1, and in the running case the map
     * and the set are left as they are.
     */
    public void getRedPacketReward(String configId) {
        final RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "未找到红包配置", configId, "0"));
            return;
        }
        if (rewardDoingSet.contains(configId)) {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "红包正在领取中", configId, "0"));
            return;
        }
        rewardDoingSet.add(configId);
        // The first-gate packet is claimed directly, without an ad and with video=false.
        if (rewardConfig.realSource == 7) {
            getRedPacketReward(rewardConfig, false);
        } else {
            if (!rewardConfig.hasExtraRewardv2) {
                getRedPacketReward(rewardConfig, false);
            } else {
                double myAmount = Utils.getDoubleValue(XSBusiSdk.getUserAmount());

                if (myAmount < 300) {
                    RewardToast.showRewardToast(rewardConfig.isFullVideo);
                }
                final AdData data = new AdData();
                data.setId(rewardConfig.realSource + "");
                data.setSource(rewardConfig.realSource + "");
                // Full-screen ads are shown with the cooldown ignored; rewarded ads keep it.
                if (rewardConfig.isFullVideo) {
                    data.setType("full_video");
                    data.setCdIgnor(true);
                } else {
                    data.setType("reward_video");
                }
                data.setRedPacket(true);
                SafeToast.show(XSBusi.context, "看完视频，现金奖励即可翻倍", Toast.LENGTH_LONG);
                XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {

                    // Start of playback in elapsedRealtime, which is monotonic and unaffected by
                    // clock changes. If onAdPlay never fires it stays 0, so the length check in
                    // onAdOver measures from boot and almost always passes.
                    private long playTime = 0L;

                    @Override
                    public void onAdError() {
                        // The config stays in the map, so the player can retry the same packet.
                        rewardDoingSet.remove(configId);
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-2, "视频播放失败，请重试领取", configId, "0"));
                    }

                    @Override
                    public void onAdPlay() {
                        playTime = SystemClock.elapsedRealtime();
                    }

                    @Override
                    public void onAdOver() {
                        // 全屏
                        if (rewardConfig.isFullVideo) {
                            // config.data.playTime is in seconds. With 15, an ad that lasts 12000
                            // ms between onAdPlay and onAdOver claims with video=false, and one
                            // that lasts 15000 ms or more claims with video=true.
                            if (SystemClock.elapsedRealtime() - playTime < config.data.playTime * 1000) {
                                // 不满足完整性
                                getRedPacketReward(rewardConfig, false);
                            } else {
                                // 满足完整性
                                getRedPacketReward(rewardConfig, true);
                            }
                        } else {
                            getRedPacketReward(rewardConfig, true);
                        }
                    }

                    @Override
                    public void onAdCD() {
                        // A cooldown is reported as -3 and, like an error, leaves the config
                        // claimable.
                        rewardDoingSet.remove(configId);
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, "0"));
                    }
                });
            }
        }
    }

    /**
     * Posts the claim; rewardType 1 tells the server the video was completed.
     */
    private void getRedPacketReward(final RedPacketRewardConfig rewardConfig, final boolean video) {
        Map<String, Object> params = new HashMap<>();
        params.put("gateNumber", rewardConfig.times);
        params.put("questionId", rewardConfig.index);
        // If no reward callback arrives within 5 s the fallback task fires. Every reward callback
        // removes it, including callbacks for other configs, because removeCallbacks drops every
        // pending post of this runnable.
        mHandler.postDelayed(redPacketDoudiTask, 5000);

        params.put("rewardType", video ? 1 : 0);
        postRequest("xigua/gate/rewardV1", params, new RequestHandler<RedPacketGetResult>() {

            @Override
            public void onPostRequestSuccess(String url, RedPacketGetResult respBean, String body) {
                rewardDoingSet.remove(rewardConfig.configId);
                // A response without data, amount or balance is treated as a failure. The config is
                // kept so it can be claimed again.
                if(respBean.data == null || TextUtils.isEmpty(respBean.data.amount)||TextUtils.isEmpty(respBean.data.balance)){
                    UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, "0"));
                    return;
                }
                // Removed only here, after a reply that carries both amount and balance.
                rewardConfigMap.remove(rewardConfig.configId);
                float amount = Utils.getFloatValue(ServiceManager.getService(WithdrawServiceV5.class).getBigWithdrawPrice());
                // The balance is read before updateRedAmount and refreshAccount run below, so the
                // check compares the pre-claim value.
                float balance = Utils.getFloatValue(XSBusiSdk.getUserAmount());
                int withdrawSecondLimit = ServiceManager.getService(InitConfigService.class).getWithdrawSecondLimit();
                // Marks the withdraw data stale once the balance reaches the big withdraw price or
                // the daily pass count passes the configured limit.
                if (balance >= amount || getDailyPassCount() > withdrawSecondLimit) {
                    WithdrawServiceV5.isExpired = true;
                }

                // Stores the balance string returned by the server.
                ServiceManager.getService(GameDataService.class).updateRedAmount(respBean.data.balance);
                XSBusiSdk.refreshAccount();
                RedPacketRewardResult redPacketRewardResult = new RedPacketRewardResult(0, "");
                redPacketRewardResult.configId = rewardConfig.configId;
                redPacketRewardResult.redAmount = respBean.data.amount;
                redPacketRewardResult.realSource = rewardConfig.realSource;
                redPacketRewardResult.video = video;
                sendRedPacketRewardCallback(redPacketRewardResult);

                // Passes the success count, which already includes this gate because it was
                // advanced when the config arrived.
                ServiceManager.getService(DeepService.class).onKeyLevel(getSUCCount());
                ServiceManager.getService(WithdrawServiceV5.class).check300Withdraw();
            }

            @Override
            public void onPostRequestFail(String url, int errorCode, String msg) {
                // Network failure frees the id but keeps the config for a retry.
                rewardDoingSet.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, "0"));
            }

            @Override
            public void onPostRequestServerError(String url, String serverCode, String msg) {
                rewardDoingSet.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(new RedPacketRewardResult(-1, msg, rewardConfig.configId, "0"));
            }
        });
    }

    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        // Any reward answer, including the fallback itself, cancels the pending fallback post.
        mHandler.removeCallbacks(redPacketDoudiTask);
        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    /**
     * Carries a fresh UUID rather than the real configId, so the receiver cannot match it to a
     * pending packet; the entry stays in rewardConfigMap and rewardDoingSet until the request
     * itself returns.
     */
    private final Runnable redPacketDoudiTask = () -> sendRedPacketRewardCallback(new RedPacketRewardResult(-4, "红包正在路上", UUID.randomUUID().toString(), "0"));

    /**
     * Coop channels without attribution get code 0 straight away with no ad. Otherwise the codes
     * sent are -1 for an ad error or cooldown, 1 when the ad starts and 0 when it ends.
     */
    public void onUseProps(final int propsType) {
        boolean allowed = true;
        if (XSBusiSdk.isCoopChannel()) {
            allowed = XSBusiSdk.hasAttr();
        }
        if (!allowed) {
            sendUsePropsCallback(0, propsType);
            return;
        }
        final AdData data = new AdData();
        data.setId("props_" + propsType);
        data.setSource("props_" + propsType);
        data.setType("reward_video");
        XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdError() {
                sendUsePropsCallback(-1, propsType);
            }

            @Override
            public void onAdPlay() {
                sendUsePropsCallback(1, propsType);
            }

            @Override
            public void onAdOver() {
                sendUsePropsCallback(0, propsType);
            }

            @Override
            public void onAdCD() {
                sendUsePropsCallback(-1, propsType);
            }
        });
    }

    /**
     * The code is put in as a string and propsType as a number; the same JSON is both logged as an
     * event and sent over the bridge.
     */
    private void sendUsePropsCallback(int code, int propsType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code + "");
        map.put("propsType", propsType);
        XSSdk.onEvent("use_props", JSON.toJSONString(map));
        BridgeHelper.getBridge().XSSdkCallback("use_props", JSON.toJSONString(map));
    }

    public boolean isConfigReady() {
        // True only once a config with a data part has been loaded, which onAdOver reads for
        // playTime.
        return config != null && config.data != null;
    }

    /**
     * Rules are checked in list order against the success count, and -1 leaves a bound open. Type
     * 1 returns rate. Type 2 returns a random value: rate 2 and rate2 5 give 2 to 4; rate 2 and
     * rate2 3 give 2 or 3; rate2 at or below rate, say 4 and 4, gives 1 to 4. A matching rule of
     * another type falls through to the next rule, and 3 is the default.
     */
    private int getCombineRate() {
        List<CombineRule> combineRules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (combineRules != null && !combineRules.isEmpty()) {
            int count = getSUCCount();
            for (CombineRule rule : combineRules) {
                if ((rule.times[0] == -1 || rule.times[0] <= count)
                        && (rule.times[1] == -1 || rule.times[1] >= count)) {
                    if (rule.type == 1) {
                        return rule.rate;
                    } else if (rule.type == 2) {
                        if ((rule.rate2 - rule.rate) <= 0) {
                            return new Random().nextInt(rule.rate) + 1;
                        } else if ((rule.rate2 - rule.rate) == 1) {
                            return new Random().nextInt((rule.rate2 - rule.rate) + 1) + rule.rate;
                        } else {
                            return new Random().nextInt(rule.rate2 - rule.rate) + rule.rate;
                        }
                    }
                }
            }
        }
        return 3;
    }

    /**
     * LAST_FORCE_INFO holds "start_level_gate": the start of the rule that last fired, its index
     * into rule.rate, and the gate number it fired on. Example with rule times [5,-1] and rate
     * [3,2]: with nothing stored it fires at gate 7 (5+3-1) and saves 5_0_7. Next it needs 7+2 = 9
     * and saves 5_1_9. Then the index wraps to 0 and it needs 9+3 = 12, then 14, 17 and so on. A
     * matching rule that does not fire lets later rules be tried.
     */
    private boolean hasExtraReward(int times) {
        List<AdRule> adRules = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (adRules != null && !adRules.isEmpty()) {
            for (AdRule rule : adRules) {
                if ((rule.times[0] == -1 || times >= rule.times[0])
                        && (rule.times[1] == -1 || times <= rule.times[1])) {
                    String forceInfo = getLastForce();
                    int curTimes = -1, curLevel = -1, curCount = 0;
                    if (!TextUtils.isEmpty(forceInfo)) {
                        String[] infos = forceInfo.split("_");
                        curTimes = Utils.getIntValue(infos[0]);
                        curLevel = Utils.getIntValue(infos[1]);
                        curCount = Utils.getIntValue(infos[2]);
                    }
                    // The saved progress is used only when it belongs to this rule's start; any
                    // other rule restarts from its first gap.
                    if (curTimes == rule.times[0]) {
                        int nextLevel = curLevel + 1;
                        if (nextLevel > rule.rate.length - 1) {
                            nextLevel = 0;
                        }
                        if (times >= (curCount + rule.rate[nextLevel])) {
                            saveLastForce(rule.times[0], nextLevel, times);
                            return true;
                        }
                    } else {
                        if (times >= (rule.times[0] + rule.rate[0] - 1)) {
                            saveLastForce(rule.times[0], 0, times);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Underscore-joined so hasExtraReward can split it back into three parts.
     */
    private void saveLastForce(int times, int level, int curCount) {
        DataCenter.putString(LAST_FORCE_INFO, times + "_" + level + "_" + curCount);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    /**
     * Inclusive: with a limit of 10, gates 1 to 10 use full-screen ads.
     */
    private boolean isFullVideoMode(int times) {
        int fullMode = ServiceManager.getService(InitConfigService.class).getFullVideo();
        return times <= fullMode;
    }

    /**
     * Overwrites the total rather than adding to it.
     */
    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCount() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }

    /**
     * Runs the daily reset first, so a stale value from an earlier day reads as 0.
     */
    public int getDailySUCCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    public void addDailySUCCount() {
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        // Stamps today's date; the anti-mode value and the pass count share this date key, so
        // writing any one marks all as current.
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Adds one to the stored total on each call.
     */
    public void setPassCount() {
        DataCenter.putInt(KEY_PASS_COUNT, getPassCount() + 1);
    }

    public int getPassCount() {
        return DataCenter.getInt(KEY_PASS_COUNT, 0);
    }

    /**
     * The anti-mode check runs before the date is restamped; otherwise an old flag would be
     * stamped as current and survive into the new day.
     */
    public void addDailyPassCount() {
        DataCenter.putInt(KEY_DAILY_PASS_COUNT, getDailyPassCount() + 1);
        checkDailyAntiMode();
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public int getDailyPassCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_PASS_COUNT, 0);
    }

    /**
     * A missing date also differs from today, so the counts are cleared before any stamp exists.
     * The date itself is not rewritten here; the next add or anti-mode write stamps it.
     */
    private synchronized void checkDailyData() {
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String dataDate = DataCenter.getString(KEY_DAILY_DATE, null);
        if (!date.equals(dataDate)) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_PASS_COUNT);
        }
    }

    /**
     * A flag saved on an earlier day is removed first, so it reads as off.
     */
    public boolean getAntiMode() {
        checkDailyAntiMode();
        return DataCenter.getInt(KEY_ANTI_MODE, 0) == 1;
    }

    public void setAntiMode(int antiTag) {
        DataCenter.putInt(KEY_ANTI_MODE, antiTag);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    private synchronized void checkDailyAntiMode() {
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String dataDate = DataCenter.getString(KEY_DAILY_DATE, null);
        if (!date.equals(dataDate)) {
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    /**
     * Defaults to 10 until a reward config has supplied a value.
     */
    public int getNextLevelCount() {
        return DataCenter.getInt(KEY_NEXT_LEVEL_COUNT, 10);
    }

    public int getUserLevel() {
        return DataCenter.getInt(KEY_USER_LEVEL, 0);
    }

    /**
     * Sends no parameters. Only a success marks the withdraw data stale and adds to the total and
     * daily pass counts; failures change nothing.
     */
    public void reportPass() {
        Map<String, Object> params = new HashMap<>();
        postRequest("xigua/reportSpecialGateCount", params, new RequestHandler<BaseRespBean>() {

            @Override
            public void onPostRequestSuccess(String url, BaseRespBean respBean, String body) {
                WithdrawServiceV5.isExpired = true;
                setPassCount();
                addDailyPassCount();
            }

            @Override
            public void onPostRequestFail(String url, int errorCode, String msg) {
            }

            @Override
            public void onPostRequestServerError(String url, String serverCode, String msg) {
            }
        });
    }
}
