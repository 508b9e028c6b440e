/*
 * Public calls for the game: each looks up its service through ServiceManager on every call, so
 * after a second ServiceManager.init the new instances answer. Besides the hand-offs,
 * refreshAccount pushes the balance to the game over the bridge, and openWithdraw starts the
 * withdraw screen from the stored application context.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.WithdrawRedActivity;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.LuckDrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's calls, each handed on to the service that does it.
 */
public class XSBusiSdk {

    /**
     * The balance as the string GameDataService formats, the same value refreshAccount sends.
     */
    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    public static int getScore() {
        return ServiceManager.getService(LuckDrawServiceV3.class).getScore();
    }

    public static int getNextDrawScore() {
        return ServiceManager.getService(LuckDrawServiceV3.class).getNextDrawScore();
    }

    /**
     * Array and list come straight from LuckDrawServiceV3 without copying here.
     */
    public static String[] getLuckyDrawChance() {
        return ServiceManager.getService(LuckDrawServiceV3.class).getLuckyDrawChance();
    }

    public static List<LuckDrawReward> getLuckyDrawRewards() {
        return ServiceManager.getService(LuckDrawServiceV3.class).getLuckyDrawRewards();
    }

    /**
     * expiredTime and the callback go unchanged to LuckDrawServiceV3.luckDraw.
     */
    public static void luckDraw(long expiredTime, LuckDrawCallback callback) {
        ServiceManager.getService(LuckDrawServiceV3.class).luckDraw(expiredTime, callback);
    }

    /**
     * The withdraw config comes from WithdrawServiceV5.getGameConfig and reaches the caller only
     * through the callback.
     */
    public static void getNewWithdrawConfig(WithdrawConfigCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).getGameConfig(callback);
    }

    public static boolean hasWithdrawPrice() {
        return ServiceManager.getService(WithdrawServiceV5.class).hasWithdrawPrice();
    }

    /**
     * The activity is handed to WithdrawServiceV5 with the chosen item id.
     */
    public static void withdraw(Activity activity, int itemId, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).withdraw(activity, itemId, callback);
    }

    /**
     * maxId is passed on unchanged to fetch the record list.
     */
    public static void getWithdrawRecord(int maxId, WithdrawRecordCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).getWithdrawRecord(maxId, callback);
    }

    /**
     * Reads RedPacketService.getSUCCount despite the differing spelling of this method's name.
     */
    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketService.class).getSUCCount();
    }

    public static int getDailySUCCCount() {
        return ServiceManager.getService(RedPacketService.class).getDailySUCCount();
    }

    public static int getDailyPassCount() {
        return ServiceManager.getService(RedPacketService.class).getDailyPassCount();
    }

    public static int getPassCount() {
        return ServiceManager.getService(RedPacketService.class).getPassCount();
    }

    public static int getUserLevel() {
        return ServiceManager.getService(RedPacketService.class).getUserLevel();
    }

    /**
     * Withdraw mode and limit are read from InitConfigService, filled by the config that init asks
     * for.
     */
    public static int getWithdrawMode() {
        return ServiceManager.getService(InitConfigService.class).getWithdrawMode();
    }

    public static int getWithdraw3Limit() {
        return ServiceManager.getService(InitConfigService.class).getWithdraw3Limit();
    }

    public static boolean isCoopChannel() {
        return ServiceManager.getService(InitConfigService.class).isCoopChannel();
    }

    public static boolean hasAttr() {
        return ServiceManager.getService(InitConfigService.class).hasAttr();
    }

    public static boolean hasRealAttr() {
        return ServiceManager.getService(InitConfigService.class).hasRealAttr();
    }

    /**
     * Same as WxHandler.login, so the callback must not be null.
     */
    public static void wxBind(WxHandler.WXLoginResultCallback callback) {
        WxHandler.login(callback);
    }

    /**
     * True only when WxHandler stored the bind flag as 1 after a successful sign-in.
     */
    public static boolean isWXBind() {
        return UnityNative.hasRegister();
    }

    /**
     * Tells the game the user's new balance.
     */
    public static void refreshAccount() {
        // For a balance string of "12.50" the game receives method refresh_account with
        // {"amount":"12.50"}.
        Map<String, Object> params = new HashMap<>();
        params.put("amount", getUserAmount());
        // The bridge must already be registered with BridgeHelper.setBridge, as the example does
        // before opening the screen.
        BridgeHelper.getBridge().XSSdkCallback("refresh_account", JSON.toJSONString(params));
    }

    public static void openWithdraw() {
        // XSBusi.context must be set first, as ValreRaApplication does at start.
        Intent intent = new Intent(XSBusi.context, WithdrawRedActivity.class);
        // Starting an activity from a non-activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XSBusi.context.startActivity(intent);
    }
}
