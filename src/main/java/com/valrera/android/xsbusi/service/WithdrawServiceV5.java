/*
 * Runs the withdrawal flow for the game's cash balance. It fetches and caches the list of
 * withdrawal items through BaseService, checks a request against that list and the player's
 * amount, posts the withdrawal, and refetches the list before it tells the caller the result. The
 * static isExpired flag, getConfigDoing, withdrawDoing, withdrawStartTime, withdrawCallback and
 * withdrawItem hold the state of one pending config fetch and one pending withdrawal at a time.
 * Every withdrawal ends in onWithdrawComplete, reached either directly or after
 * refreshWithdrawConfig. The other public methods read the cached items to answer UI questions
 * (red dot, next amount, guide bubble phase) and to send one-time analytics events.
 */
package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * Every query below reads the inherited config field, so each one returns its default value until
 * a config has been loaded.
 */
public class WithdrawServiceV5 extends BaseService<WithdrawConfigV3>{

    /**
     * DataCenter key for the phone number entered in the withdraw overlay; getPhoneNum returns an
     * empty string until one is saved.
     */
    private static final String KEY_PHONE_NUM = "KEY_USER_PHONE_NUMBER";
    private static final String KEY_WITHDRAW300_TIP_SHOWN = "HAS_WITHDRAW300_TIP_SHOWN";
    /**
     * Server response codes for an already-taken withdrawal and a pending one. In
     * onPostRequestServerError both end, like every other server code, as CODE_WITHDRAW_ERROR with
     * a config refresh.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";
    /**
     * 10 * 60 * 1000 = 600000 ms, so getGameConfig re-initialises FMAgent at most once every ten
     * minutes.
     */
    private static final int FMAGENT_INIT_INTERVAL = 10 * 60 * 1000;

    /**
     * Result codes carried in WithdrawResult. 0 means success; each 100x value names the check
     * that stopped the request.
     */
    public static final int CODE_WXBIND_ERROR = 1007;
    private static final int CODE_WITHDRAWSIGN_ERROR = 2001;
    private static final int CODE_WITHDRAWSIGN_SUCCESS = 0;
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;


    /**
     * Only the latest caller of getGameConfig during a running fetch is kept here; an earlier
     * pending callback is replaced and never called.
     */
    private WithdrawConfigCallback withdrawConfigCallback;
    private WithdrawCallback withdrawCallback;
    /**
     * Zero at start, so the first getGameConfig call always initialises FMAgent.
     */
    private long lastFMAgentInit = 0;
    // 强制刷新
    public static volatile boolean isExpired = true;
    /**
     * True while a fetch started by getGameConfig is in flight, so later calls only swap the
     * callback instead of starting a second fetch.
     */
    private volatile boolean getConfigDoing;
    /**
     * withdrawDoing and withdrawStartTime form the 90 second guard in withdraw; both are reset
     * only in onWithdrawComplete.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawStartTime;

    /**
     * Reads the static flag, so setting WithdrawServiceV5.isExpired from anywhere makes the next
     * getGameConfig fetch again.
     */
    @Override
    public boolean isExpired() {
        return isExpired;
    }
    /**
     * new Handler() binds to the Looper of the thread that constructs the service, so the toast
     * and the retry runnables run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * After a successful fetch this clears the expiry, releases the fetch guard, and hands the
     * adjusted config.data to the stored callback once before dropping it.
     */
    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
            withdrawConfigCallback = null;
        }
    }

    /**
     * On fetch failure the stored callback receives null, so callers must handle a missing config.
     */
    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    /**
     * The current amount string is sent with every config request, including the refetch in
     * refreshWithdrawConfig.
     */
    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        GameDataService gameDataService = ServiceManager.getService(GameDataService.class);
        params.put("amount",gameDataService.getAmountString());
        return params;
    }

    /**
     * Forces a refetch by marking the config expired. The result is only stored in config, because
     * the callback does nothing.
     */
    public void getWithdrawConfig() {
        isExpired = true;
        getGameConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean config) {

            }
        });
    }
    /**
     * When the cache is fresh, the callback runs at once on the calling thread. Otherwise it runs
     * later from onUpdateConfigSuccess or onUpdateConfigFailOver.
     */
    public void getGameConfig(WithdrawConfigCallback callback) {
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_INTERVAL) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }
        if (isExpired()) {
            this.withdrawConfigCallback = callback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            withdrawConfigCallback = null;
            callback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
        }
    }
    // OPPO特殊处理
    private WithdrawConfigBean handleWithdrawConfig4OPPO(WithdrawConfigBean value) {
        // Returns the bean untouched when hasRealAttr is true or there are no items. Otherwise it
        // overwrites tipBar1 with fixed condition text for the 300, 500, 1000, 1500 and 2000
        // items; items with other balances keep their own text.
        if (XSBusiSdk.hasRealAttr() || value == null || value.withdrawConfigs == null || value.withdrawConfigs.isEmpty()) {
            return value;
        }
        // 特殊处理
        for (WithdrawItemV3 item : value.withdrawConfigs) {
            if ("300".equals(item.balance)) {
                item.tipBar1 = "账户余额满足300元\n累计登录3天，每天完成闯20关\n用户等级达到31级即可提现";
            } else if ("500".equals(item.balance)) {
                item.tipBar1 = "账户余额满足500元\n累计登录5天，每天完成闯20关\n用户等级达到32级即可提现";
            } else if ("1000".equals(item.balance)) {
                item.tipBar1 = "账户余额满足1000元\n累计登录10天，每天完成闯20关\n用户等级达到33级即可提现";
            } else if ("1500".equals(item.balance)) {
                item.tipBar1 = "账户余额满足1500元\n累计登录15天，每天完成闯20关\n用户等级达到34级即可提现";
            } else if ("2000".equals(item.balance)) {
                item.tipBar1 = "账户余额满足2000元\n用户等级达到35级即可提现";
            }
        }
        // 特殊处理
        if (value.tipBarList != null && !value.tipBarList[0].contains("提现规则") ) {
            String[] newBars = new String[value.tipBarList.length+1];
            newBars[0] = "提现规则：\n300元提现条件：账户余额满足300元；累计登录3天，每天完成闯20关；用户等级达到31级即可提现。"+
                    "\n500元提现条件：账户余额满足500元；累计登录5天，每天完成闯20关；用户等级达到32级即可提现。"+
                    "\n1000元提现条件：账户余额满足1000元；累计登录10天，每天完成闯20关；用户等级达到33级即可提现。"+
                    "\n1500元提现条件：账户余额满足1500元；累计登录15天，每天完成闯20关；用户等级达到34级即可提现。"+
                    "\n2000元提现条件：账户余额满足2000元；用户等级达到35级即可提现。";
            for (int i = 0; i < value.tipBarList.length; i++) {
                newBars[i+1] = value.tipBarList[i];
            }
            value.tipBarList = newBars;
        }
        return value;
    }


    public void withdraw(int itemId, WithdrawCallback withdrawCallback) {
        // A call within 90000 ms of the previous start is rejected with a toast, and its callback
        // is never called. After 90 s the stale withdrawal is logged as ERROR_WITHDRAW_1008 and a
        // new one starts.
        if (withdrawDoing && (SystemClock.elapsedRealtime() - withdrawStartTime) < 90 * 1000) {
            // 说明之前的提现调用还没有完成,要等等
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        else if (withdrawDoing) {
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }
        // Set before any check, so every early return below, which ends in onWithdrawComplete,
        // clears it again.
        withdrawDoing = true;
        withdrawStartTime = SystemClock.elapsedRealtime();

        // 1. 检查微信是否登录 只有已经绑定才能提现
        // 2. 检查黑盒是否初始化
        // 3. 拿到对应提现额度的id
        // 4. 检查额度是否达到提现条件
        // 5. 访问提现接口
        this.withdrawCallback = withdrawCallback;
        // The callback is stored only after the guard, so a rejected call cannot replace the
        // callback of the withdrawal already running.
        if (!UnityNative.hasRegister()) {
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        // The blackBox string from FMAgent.onEvent is sent with the request. An empty value makes
        // the user retry, without a config refresh.
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }
        // The item is looked up in the cached config, so an id absent from the last fetch fails
        // with CODE_ITEM_ERROR and triggers a refresh.
        withdrawItem = getWithdrawItemById(itemId);
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }
        // Only type 1 items have a count limit. Residue 0 with daysUp 1 means today's count is
        // used up; any other daysUp means a one-time item was already taken. Both cases refresh
        // the config.
        if (hasTimeLimit(withdrawItem)) {
            if (withdrawItem.residue == 0) {
                if (withdrawItem.daysUp == 1) {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
                } else {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
                }
                return;
            }
        }
        GameDataService gameDataService = ServiceManager.getService(GameDataService.class);
        // The item's balance string is compared as a float with the game amount. Example: balance
        // "300" against amount 299.5 fails with CODE_ITEM_NOTENOUGH_ERROR and no refresh.
        if (Utils.getFloatValue(withdrawItem.balance) > gameDataService.getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }
        try {
            // 接口字段:
            // blackBox 黑盒
            // n 提现额度id (int)
            // amount 金额
            // dfdrRewardType 固定为 2
            // phone 当金额为300的时候才提交
            // types // 跟实际的提现额度是有关系的
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackBox);
            params.put("n", itemId);
            params.put("amount", gameDataService.getAmountString());
            params.put("dfdrRewardType",2);
            // types is 14 for the "0.3" item and 19 for every other balance.
            if ("0.3".equals(withdrawItem.balance)) {
                params.put("types", 14);
            } else {
                params.put("types", 19);
            }       // 额度不一致，需要对应返回的不同的类型

            // 额度是300的情况下，需要提交额外的字段
            if ("300".equals(withdrawItem.balance) && !TextUtils.isEmpty(getPhoneNum())) {
                params.put("phone", getPhoneNum());
            }
            postRequest("withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String url, WithdrawBeanV3 value, String body) {
                    // Except for the 0.3 item, the game amount is updated from the server's
                    // balance. The success result has refresh true, so the caller hears of it only
                    // after the config refetch.
                    if (!"0.3".equals(withdrawItem.balance)) { // 0.3这个是简单的提现 不需要扣
                        gameDataService.onWithdraw(value.data.balance);
                    }
                    WithdrawResult withdrawResult = new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + value.msg, true);
                    sendWithdrawResult(withdrawResult);
                }

                @Override
                public void onPostRequestFail(String url, int httpCode, String msg) {
                    // A transport failure ends the withdrawal without a refresh.
                    onWithdrawRequestError("" + msg, false);
                }

                @Override
                public void onPostRequestServerError(String url, String respCode, String respMsg) {
                    // Every server error code takes the same path: the server message is passed on
                    // and the config is refreshed.
                    if (RESPCODE_HASDRAW.equals(respCode)) {
                        onWithdrawRequestError("" + respMsg, true);
                    } else if (RESPCODE_WAIT_WITHDRAW.equals(respCode)) {
                        onWithdrawRequestError("" + respMsg, true);
                    } else {
                        onWithdrawRequestError("" + respMsg, true);
                    }

                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request ends the withdrawal without a
            // refresh.
            onWithdrawRequestError("提现异常", false);
        }
    }

    /**
     * Wraps any message as CODE_WITHDRAW_ERROR and routes it by the refresh flag.
     */
    public void onWithdrawRequestError(String respMsg, boolean refresh) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, respMsg, refresh));
    }

    private void sendWithdrawResult(WithdrawResult result) {

        // With refresh true, the caller's result waits until the config has been refetched, so the
        // UI then reads updated residue values.
        if (result.refresh) {
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }
    }

    /**
     * retryCount counts attempts. Starting at 3 gives the first call plus up to two retries, each
     * 2000 ms apart. The withdrawal result is delivered whether or not the refresh succeeds.
     */
    private void refreshWithdrawConfig(WithdrawResult withdrawResult, int retryCount) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigV3>() {
            @Override
            public void onPostRequestSuccess(String url, WithdrawConfigV3 value, String body) {
                // The fresh config is stored, and restoreConfig from the base class is called,
                // before onWithdrawComplete, so the caller's handler sees the refetched items.
                config = value;
                restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String url, int httpCode, String msg) {
                // Example with retryCount 3: the call fails and 2 > 0, so it retries with 2. It
                // fails and 1 > 0, so it retries with 1. It fails again and 0 is not > 0, so it
                // finishes and logs.
                if ((retryCount - 1) > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount-1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String url, String respCode, String respMsg) {
                if ((retryCount - 1) > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount-1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }

    /**
     * This is the single place that ends a withdrawal. It clears the in-progress flag, the start
     * time, the callback and the selected item, and the callback is called at most once.
     */
    private void onWithdrawComplete(WithdrawResult result) {
        withdrawDoing = false;
        withdrawStartTime = 0;
        if (withdrawCallback != null) {
            withdrawCallback.onWithdrawResult(result);
        }
        withdrawCallback = null;
        withdrawItem = null;
    }

    private WithdrawItemV3 withdrawItem;

    /**
     * Linear search by id in list order; if ids repeat, the first match wins.
     */
    private WithdrawItemV3 getWithdrawItemById(int id) {
        // Without a loaded config no item is found.
        if (config == null || config.data == null || config.data.withdrawConfigs == null) {
            return null;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * maxId is passed through as the paging key. On success the statuses are remapped in place
     * before the callback. The callback always receives a list object; on failure that object
     * carries only code and msg.
     */
    public void getWithdrawRecord(int maxId, WithdrawRecordCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("maxId", maxId);
        postRequest("/withdraw/list", params, new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String url, WithdrawRecordList value, String body) {
                setRecordStatus(value);
                callback.onWithdrawRecordResult(value);
            }

            @Override
            public void onPostRequestFail(String url, int httpCode, String msg) {
                WithdrawRecordList result = new WithdrawRecordList();
                // The HTTP code is turned into a string to fill the same code field the server
                // response uses.
                result.code = "" + httpCode;
                result.msg = msg;
                callback.onWithdrawRecordResult(result);
            }

            @Override
            public void onPostRequestServerError(String url, String respCode, String respMsg) {
                WithdrawRecordList result = new WithdrawRecordList();
                result.code = respCode;
                result.msg = respMsg;
                callback.onWithdrawRecordResult(result);
            }
        });
    }

    private void sendWithdrawRecordResult(WithdrawRecordList result) {
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(result));
    }

    /**
     * Collapses server statuses for the client: 4, 5, 10 and 11 become 2, 0 and 3 become 6, and
     * any other value is kept. A null list or null data does nothing.
     */
    private void setRecordStatus(WithdrawRecordList recordList) {
        if (recordList != null && recordList.data != null) {
            for (WithdrawRecord record : recordList.data) {
                if (record.status == 4 || record.status == 5 || record.status == 10 || record.status == 11) {
                    record.status = 2;
                } else  if (record.status == 0 || record.status == 3) {
                    record.status = 6;
                }
            }
        }
    }

    /**
     * 类型为1的额度有领取次数限制
     */
    private boolean hasTimeLimit(WithdrawItemV3 item) {
        if (item.type == 1) {
            return true;
        }
        return false;
    }

    @Override
    protected String getRequestAction() {
        // The action used both by the base fetch and by refreshWithdrawConfig.
        return "xigua/rewardExplain/v1";
    }

    /**
     * 判断是否有红点
     */
    public void checkWithdrawRedot(){
        // Sends {"isShow": true or false} from hasWithdraw to the bridge under the name
        // withdraw_redot.
        Map<String, Object> params = new HashMap<>();
        params.put("isShow", hasWithdraw());
        BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", JSON.toJSONString(params));
    }

    /**
     * True as soon as any "300" item has daysLogin at or above totalDdays; false when there is no
     * config.
     */
    public boolean is300LoginDateOver() {
        if (config == null || config.data == null || config.data.withdrawConfigs == null) {
            return false;
        }
        for (WithdrawItemV3 item: config.data.withdrawConfigs) {
            if("300".equals(item.balance)){
                if(item.daysLogin >= item.totalDdays){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the type 2 items in list order and returns the first balance above the amount, or the
     * last type 2 balance if none is above it. Example: type 2 balances 300, 500 and 1000 with
     * amount 450 give 500; amount 5000 gives 1000; no type 2 items or no config give 2000.
     */
    public float getNextWithdrawAmount() {
        if (config == null || config.data == null || config.data.withdrawConfigs == null) {
            return 2000;
        }
        GameDataService gameDataService = ServiceManager.getService(GameDataService.class);
        float amount = gameDataService.getAmount();
        float result = 2000;
        for (WithdrawItemV3 item: config.data.withdrawConfigs) {
            if(item.type == 2) {
                result = Utils.getFloatValue(item.balance);
                if (amount < Utils.getFloatValue(item.balance) ) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 提现判断
     */
    public boolean hasWithdraw() {
        // 判断0.3
        if (null == config || null == config.data || null == this.config.data.withdrawConfigs) {
            return false;
        }
        if (this.config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        // The amount must be strictly greater than 0.3, so exactly 0.3 yields false. parseDouble
        // throws on a non-numeric string.
        if(!(Double.parseDouble(XSBusiSdk.getUserAmount()) > 0.3)){
            return false;
        }
        // True only for a "0.3" item with residue left, once the success count has reached the
        // withdraw3 limit.
        for (int i = 0; i < this.config.data.withdrawConfigs.size(); i++) {
            WithdrawItemV3 item = this.config.data.withdrawConfigs.get(i);
            int redCount = XSBusiSdk.getSUCCCount();
            int minCount = XSBusiSdk.getWithdraw3Limit();
            if (item.balance.equals("0.3") && item.residue != 0 && redCount >= minCount) {
                return true;
            }
        }
        return false;
    }
    /**
     * 余额首次达到290时上报一次
     */
    public void report290() {
        // The DataCenter flag makes the event fire once for the stored data. The method does not
        // check the amount itself, so the caller decides when it applies.
        int reported = DataCenter.getInt(KEY_FIRST_290,0);
        if (reported == 0) {
            DataCenter.putInt(KEY_FIRST_290, 1);
            Map<String, Object> params = new HashMap<>();
            params.put("redCount", XSBusiSdk.getSUCCCount());
            params.put("passCount", XSBusiSdk.getPassCount());
            UnityNative.OnEvent("user_balance_290", new Gson().toJson(params));
        }

    }
    private final String KEY_FIRST_290 = "first_290";
    private final String KEY_FIRST_300 = "first_300";

    public void report300() {
        // Unlike report290, this needs a loaded config; the early return also skips the
        // user_balance_300 event.
        if (config == null || config.data == null) {
            return;
        }

        int reported = DataCenter.getInt(KEY_FIRST_300,0);
        if (reported == 0) {
            DataCenter.putInt(KEY_FIRST_300, 1);
            Map<String, Object> params = new HashMap<>();
            params.put("redCount", XSBusiSdk.getSUCCCount());
            params.put("passCount", XSBusiSdk.getPassCount());
            UnityNative.OnEvent("user_balance_300", new Gson().toJson(params));
        }

        // The second item in the list is taken as the one whose login days are tracked. An event is
        // sent once for each of login days 1 to 3.
        if (config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 1) {
            // Each login day has its own flag, so days 1, 2 and 3 each send balance_login once.
            // daysLogin 0 or above 3 sends nothing.
            WithdrawItemV3 item = config.data.withdrawConfigs.get(1);
            boolean firstReport = false;
            if(item.daysLogin == 1 && DataCenter.getInt(KEY_BALANCE_LOGIN_1, 0) == 0) {
                DataCenter.putInt(KEY_BALANCE_LOGIN_1, 1);
                firstReport = true;
            } else if(item.daysLogin == 2 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {
                DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
                firstReport = true;
            } else if(item.daysLogin == 3 && DataCenter.getInt(KEY_BALANCE_LOGIN_3, 0) == 0) {
                DataCenter.putInt(KEY_BALANCE_LOGIN_3, 1);
                firstReport = true;
            }

            if (firstReport) {
                Map<String, Object> param = new HashMap<>();
                param.put("loginDay", item.daysLogin);
                param.put("redpackNum",XSBusiSdk.getSUCCCount());
                param.put("level", XSBusiSdk.getUserLevel());
                UnityNative.OnEvent("balance_login", new Gson().toJson(param));
            }
        }

    }
    private final String KEY_BALANCE_LOGIN_1 = "balance_login_1";
    private final String KEY_BALANCE_LOGIN_2 = "balance_login_2";
    private final String KEY_BALANCE_LOGIN_3 = "balance_login_3";

    /**
     * The first item's balance, or "0.3" when there are no items.
     */
    public String getFirstWithdrawPrice() {
        if (config == null || config.data == null || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
            return "0.3";
        }

        return config.data.withdrawConfigs.get(0).balance;
    }
    /**
     * The first item, in list order, whose balance is above 0.3. Returns "300" when there is none,
     * no config, or a parse exception.
     */
    public String getBigWithdrawPrice() {
        try {
            if (config == null || config.data == null || config.data.withdrawConfigs == null) {
                return "300";
            }
            for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                if (Utils.getDoubleValue(config.data.withdrawConfigs.get(i).balance) > 0.3 ) {
                    return config.data.withdrawConfigs.get(i).balance;
                }
            }
        }catch (Exception e) {

        }
        return "300";
    }
    /**
     * True when the first item is the 0.3 item and its residue is 0 or less.
     */
    public boolean hasWithdrawPrice() {
        if (config == null || config.data == null || config.data.withdrawConfigs == null) {
            return false;
        }
        if (config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        if (config.data.withdrawConfigs.get(0).residue <= 0 && config.data.withdrawConfigs.get(0).balance.equals("0.3")) {
            return true;
        }
        return false;
    }
    /**
     * 是否可以提现
     */
    public boolean canWithdraw() {
        // Applies the same checks as hasWithdraw.
        if (null == config || null == config.data || null == this.config.data.withdrawConfigs) {
            return false;
        }
        if (this.config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        if(!(Double.parseDouble(XSBusiSdk.getUserAmount()) > 0.3)){
            return false;
        }
        for (int i = 0; i < this.config.data.withdrawConfigs.size(); i++) {
            WithdrawItemV3 item = this.config.data.withdrawConfigs.get(i);
            int redCount = XSBusiSdk.getSUCCCount();
            int minCount = XSBusiSdk.getWithdraw3Limit();
            if (item.balance.equals("0.3") && item.residue != 0 && redCount >= minCount) {
                return true;
            }
        }
        return false;
    }
    /**
     * 返回余额尚未达到的下一个提现额度，没有则返回0
     */
    public double hasNextWithdrawAmount() {
        // 现在的余额 小于下一个需要提现的金额
        if (null == config || null == config.data || null == this.config.data.withdrawConfigs) {
            return 0;
        }

        // Returns the first item in list order whose balance is above the amount, so the result
        // depends on list order. Example: amount 0.5 with balances 0.3 and 300 returns 300; an
        // amount above every balance returns 0.
        double userAmount = Utils.getDoubleValue(XSBusiSdk.getUserAmount());
        for(WithdrawItemV3 item : this.config.data.withdrawConfigs){
            if(userAmount < Utils.getDoubleValue(item.balance)){
                // 取出当前的提现金额
                return Utils.getDoubleValue(item.balance);
            }
        }
        return 0;
    }
    /***
     * 用户达到300的逻辑是否达成
     */
    public boolean is300Enable(){
        if (null == config || null == config.data || null == this.config.data.withdrawConfigs) {
            return false;
        }
        if (this.config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        // bValid stays true once any "300" item qualifies: amount at least 300, daysLogin at least
        // totalDdays, and config.data.level at least totalLevel. Example: amount 300, 3 of 3 days,
        // and level 31 against 31 gives true.
        boolean bValid = false;
        for(WithdrawItemV3 item : this.config.data.withdrawConfigs){
            if("300".equals(item.balance)) {
                // 如果余额大于300 并且累积登陆天数满足
                if(Utils.getFloatValue(XSBusiSdk.getUserAmount())>=300 &&
                        item.daysLogin >= item.totalDdays && this.config.data.level >= item.totalLevel){
                    bValid= true;
                }
            }
        }
        return bValid;
    }

    public void check300Withdraw() {
        // Shown once, and only while the main activity is alive. The flag is checked here and set
        // on the UI thread when the overlay is built.
        if ( DataCenter.getInt(KEY_WITHDRAW300_TIP_SHOWN, 0) == 0
                && is300Enable()
                && AdVideoHelper.mainActivity != null
                && AdVideoHelper.mainActivity.get() != null
                && !AdVideoHelper.mainActivity.get().isFinishing()) {
            // 弹出提示
            AdVideoHelper.mainActivity.get().runOnUiThread(() -> {
                DataCenter.putInt(KEY_WITHDRAW300_TIP_SHOWN, 1);
                FrameLayout decorLayout = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                // Inflated without a parent and added over android.R.id.content with MATCH_PARENT,
                // so it covers the screen until the button removes it and opens the withdraw page.
                View view = LayoutInflater.from(AdVideoHelper.mainActivity.get()).inflate(R.layout.view_withdraw_tip300, null);
                TextView titleTxt = view.findViewById(R.id.withdrawTip300Title);
                titleTxt.setText(Html.fromHtml("<font color=#FF0000>300元</font>条件达成"));
                TextView infoTxt = view.findViewById(R.id.withdrawTip300Info);
                infoTxt.setText(Html.fromHtml("您现在可以申请<font color=#FF0000>300元</font>打款"));
                View btn = view.findViewById(R.id.withdrawTip300Btn);
                btn.setOnClickListener(v -> {
                    decorLayout.removeView(view);
                    XSBusiSdk.openWithdraw();
                });
                decorLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            });
        }
    }

    public String getPhoneNum() {
        return DataCenter.getString(KEY_PHONE_NUM, "");
    }

    public void savePhoneNum(String value) {
        DataCenter.putString(KEY_PHONE_NUM, value);
    }

    /**
     * Asks for a phone number first, but only for the "300" item and only when none is saved;
     * otherwise it goes straight to withdraw(itemId, ...). An unknown id also goes straight
     * through and fails there with CODE_ITEM_ERROR.
     */
    public void withdraw(Activity activity, int itemId, WithdrawCallback withdrawCallback) {
        WithdrawItemV3 item = getWithdrawItemById(itemId);
        if (TextUtils.isEmpty(getPhoneNum()) && item != null && "300".equals(item.balance)) {
            activity.runOnUiThread(() -> {
                FrameLayout decorLayout = activity.findViewById(android.R.id.content);
                View view = LayoutInflater.from(activity).inflate(R.layout.view_withdraw_tip300_2, null);
                TextView titleTxt = view.findViewById(R.id.withdrawTip300Title);
                titleTxt.setText(Html.fromHtml("<font color=#FF0000>300元</font>打款说明"));
                EditText editText = view.findViewById(R.id.withdrawTip300Phone);
                editText.requestFocus();
                View btn = view.findViewById(R.id.withdrawTip300Btn);
                btn.setOnClickListener(v -> {
                    String txt = editText.getText().toString();
                    // An invalid number keeps the overlay and refocuses the field. A valid one is
                    // saved, so the next 300 withdrawal skips this dialog.
                    if (isPhoneNum(txt)) {
                        // 移除窗口
                        decorLayout.removeView(view);
                        savePhoneNum(txt);
                        withdraw(itemId, withdrawCallback);
                    } else {
                        SafeToast.show(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                        editText.requestFocus();
                    }
                });
                decorLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            });
        } else {
            withdraw(itemId, withdrawCallback);
        }
    }

    private boolean isPhoneNum(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Whole-string match: 11 digits, a 1 followed by 3 to 9. Example: 13912345678 passes,
        // while 12912345678 and numbers with spaces or a prefix fail.
        String telRegex = "1[3-9]\\d{9}";
        return phoneNumber.matches(telRegex);
    }
    public String getGuideBubblesText() {
        RedPacketService redPacketService = ServiceManager.getService(RedPacketService.class);
        // Phases are tried in order, and the first that applies returns: 4 in anti mode, 1 below
        // 300, then 2 or 3 from the 300 item; otherwise an empty GuideBean.
        if (redPacketService.getAntiMode()) {
            GuideBean guideBean = new GuideBean();
            guideBean.phase = 4;
            return JSON.toJSONString(guideBean);
        }
        // (300) - 当前的余额
        if (Utils.getDoubleValue(XSBusiSdk.getUserAmount()) > 0 && Utils.getDoubleValue(XSBusiSdk.getUserAmount()) < 300) {
            double offset = BigDecimalUtil.sub(300, Utils.getDoubleValue(XSBusiSdk.getUserAmount()));
            GuideBean guideBean = new GuideBean();
            guideBean.phase = 1;
            guideBean.firstValue = "" + offset;
            guideBean.secondValue = "" + 300;
            return JSON.toJSONString(guideBean);
        }

        if (null == config || null == config.data || null == this.config.data.withdrawConfigs) {
            return JSON.toJSONString(new GuideBean());
        }
        if (this.config.data.withdrawConfigs.size() <= 0) {
            return JSON.toJSONString(new GuideBean());
        }
        for (int i = 0; i < this.config.data.withdrawConfigs.size(); i++) {
            WithdrawItemV3 item = this.config.data.withdrawConfigs.get(i);
            if (item.balance.equals("300")) {
                // Login days not met: phase 2 applies only when the amount is at least 300 and
                // today's passes are under the limit. Example: limit 20 with 12 passes gives
                // firstValue "8". Otherwise the loop breaks to the empty bean.
                if (item.daysLogin < item.totalDdays) {
                    InitConfigService initConfigService = ServiceManager.getService(InitConfigService.class);
                    int passLimit = initConfigService.getWithdrawSecondLimit();
                    if (Utils.getDoubleValue(XSBusiSdk.getUserAmount()) >= 300 && XSBusiSdk.getDailyPassCount() < passLimit) {
                        int count = passLimit - XSBusiSdk.getDailyPassCount();
                        GuideBean guideBean = new GuideBean();
                        guideBean.phase = 2;
                        guideBean.firstValue = "" + count;
                        guideBean.secondValue = "";
                        return JSON.toJSONString(guideBean);
                    }
                    break;
                }
                // 登录天数已满足 判断当前的等级是否已经达到
                // Login days are met. Phase 3 shows how many more red packets are needed to reach
                // the next level. A count of 0 or less falls through to an empty bean.
                int count = redPacketService.getNextLevelCount() - XSBusiSdk.getSUCCCount();
                if (count <= 0) {
                    break;
                }
                GuideBean guideBean = new GuideBean();
                guideBean.phase = 3;
                guideBean.firstValue = String.valueOf(count);
                guideBean.secondValue = String.valueOf(XSBusiSdk.getUserLevel());
                return JSON.toJSONString(guideBean);
            }
        }
        return JSON.toJSONString(new GuideBean());
    }
}
