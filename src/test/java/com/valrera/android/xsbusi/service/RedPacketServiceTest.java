/*
 * Drives RedPacketService and RedPacketServiceV3 against the GameServer fixture, whose
 * server.state is set before reinstall() so the SDK picks the settings up. Every answer to the
 * game lands in callbacks as a method name, a space and a JSON body; the helpers count those
 * entries, parse the last one, and wait on them. synthesize reports merges until configs arrive,
 * and claim requests a packet and plays out the video ad by advancing the main looper. Several
 * tests stop the server, stand up a silent socket or a data-less HTTP server on the same port, and
 * restart GameServer in a finally block so later tests still have it.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.SdkTest;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

import gameserver.GameServer;

public class RedPacketServiceTest extends SdkTest {

    private static RedPacketService service() {
        return ServiceManager.getService(RedPacketService.class);
    }

    /**
     * The trailing space in the prefix stops a method name from also matching longer names that
     * start with it.
     */
    private long count(String method) {
        return callbacks.stream().filter(c -> c.startsWith(method + " ")).count();
    }

    /**
     * Compares parsed objects, so key order and spacing don't matter, but value types do:
     * 'code':'0' as a string won't equal code 0 as a number.
     */
    private void assertCallback(String expected, String method) {
        assertEquals(JSON.parseObject(expected), JSON.parseObject(lastCallback(method)));
    }

    /** Reports n syntheses, each config request answered before the next; the last config sent. */
    private JSONObject synthesize(int n) {
        for (int i = 0; i < n; i++) {
            // The count is taken before the report so the wait can tell a new config from earlier
            // ones.
            long sent = count("redpacket_config");
            service().reportSynthetic();
            // The test waits only when the private doingReward field is not -1; at -1 it moves on
            // without waiting for a config callback.
            if (ReflectionHelpers.<Integer>getField(service(), "doingReward") != -1) {
                waitFor(() -> count("redpacket_config") > sent);
            }
        }
        // Returns the data of the last config ever recorded, which may come from an earlier call,
        // or null if no config has been sent yet.
        String json = lastCallback("redpacket_config");
        return json == null ? null : JSON.parseObject(json).getJSONObject("data");
    }

    /** Claims a packet; a video ad plays for the given seconds (0: tapped away at once). */
    private JSONObject claim(JSONObject config, int videoSeconds) {
        long got = count("redpacket_got");
        service().getRedPacketReward(config.getString("configId"));
        // Only configs flagged hasExtraRewardv2 play a video; other configs are paid without
        // driving an ad.
        if (config.getBooleanValue("hasExtraRewardv2")) {
            // Idling lets the ad's posted load and its show run; the "广告" view is added on top, as
            // the last child of content.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = game.findViewById(android.R.id.content);
            TextView ad = (TextView) content.getChildAt(content.getChildCount() - 1);
            assertEquals("广告", ad.getText().toString());
            // ATRewardVideoAd closes itself after PLAY_MILLIS, 15000 ms, so 16 s lets the video
            // finish; 0 s leaves it playing, and the click skips it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(videoSeconds));
            if (videoSeconds == 0) {
                ad.performClick();
            }
        }
        waitFor(() -> count("redpacket_got") > got);
        return JSON.parseObject(lastCallback("redpacket_got"));
    }

    @Test
    public void thirdSynthesisSendsConfigAndFirstPacketPaysAtOnce() {
        server.state.forceCfgs = JSON.parseArray("[{times:[1,-1],rate:[1]}]");
        reinstall();
        server.state.redPackets = 10;
        // The first two syntheses send no config; only the third one does.
        assertNull(synthesize(2));
        JSONObject config = synthesize(1);
        assertEquals(6.0, config.getDoubleValue("value"), 0.001);
        assertTrue(config.getBooleanValue("hasExtraRewardv2"));
        assertEquals(2, config.getIntValue("level"));
        assertEquals(20, service().getNextLevelCount());
        assertEquals(2, service().getUserLevel());
        service().getRedPacketReward(config.getString("configId"));
        waitFor(() -> count("redpacket_got") > 0);
        JSONObject got = JSON.parseObject(lastCallback("redpacket_got"));
        assertEquals(0, got.getIntValue("code"));
        assertEquals("6.00", got.getString("redAmount"));
        assertCallback("{'amount':'6.00'}", "refresh_account");
        assertEquals(1, service().getSUCCount());
        assertEquals(1, service().getDailySUCCount());
        // A second claim on a configId that was already paid answers code -1.
        service().getRedPacketReward(config.getString("configId"));
        assertEquals(-1, JSON.parseObject(lastCallback("redpacket_got")).getIntValue("code"));
    }

    @Test
    public void combineRulesSetTheSynthesesPerConfig() {
        // Each rule is paired with first[i], the synthesis that first yields a config, and
        // calls[i], the total number of syntheses. For the third rule, syntheses 1 to 3 send
        // nothing and syntheses 4 and 5 together send exactly one config.
        String[] rules = {"{times:[5,-1],type:1,rate:1},{times:[-1,4],type:1,rate:2}",
                "{times:[-1,-1],type:2,rate:1,rate2:1}", "{times:[-1,-1],type:2,rate:4,rate2:5}",
                "{times:[-1,-1],type:2,rate:4,rate2:7}"};
        int[] first = {2, 1, 4, 4};
        int[] calls = {2, 1, 5, 6};
        for (int i = 0; i < rules.length; i++) {
            server.state.combineRules = JSON.parseArray("[" + rules[i] + "]");
            reinstall();
            // Cleared so that the count below covers this rule only.
            callbacks.clear();
            assertNull(rules[i], synthesize(first[i] - 1));
            synthesize(calls[i] - first[i] + 1);
            assertEquals(rules[i], 1, count("redpacket_config"));
        }
    }

    @Test
    public void forceRulesChooseVideoPacketsAndPlayTimeDecidesFullVideoReward() {
        server.state.combineRules = JSON.parseArray("[{times:[-1,-1],type:1,rate:1}]");
        server.state.forceCfgs = JSON.parseArray("[{times:[1,-1],rate:[2,3]}]");
        server.state.fullVideo = 5;
        reinstall();
        JSONObject[] configs = new JSONObject[8];
        // Each gate is one synthesis; under these rules only gates 2, 5 and 7 carry a video. With
        // fullVideo set to 5, isFullVideo holds only for gates 2 and 5.
        for (int gate = 1; gate <= 7; gate++) {
            configs[gate] = synthesize(1);
            boolean extra = gate == 2 || gate == 5 || gate == 7;
            assertEquals("gate " + gate, extra, configs[gate].getBooleanValue("hasExtraRewardv2"));
            assertEquals("gate " + gate, extra && gate <= 5, configs[gate].getBooleanValue("isFullVideo"));
        }
        // A skipped video pays the base 6.00 with video false, while a watched full video at gate
        // 5 pays 12.00 with video true.
        JSONObject skipped = claim(configs[2], 0);
        assertEquals("6.00", skipped.getString("redAmount"));
        assertFalse(skipped.getBooleanValue("video"));
        JSONObject full = claim(configs[5], 16);
        assertEquals("12.00", full.getString("redAmount"));
        assertTrue(full.getBooleanValue("video"));
        assertTrue(claim(configs[7], 16).getBooleanValue("video"));
        assertCallback("{'amount':'30.00'}", "refresh_account");
    }

    @Test
    public void serverSettingsAndChannelShapeTheConfig() {
        server.state.combineRules = JSON.parseArray("[{times:[-1,-1],type:1,rate:1}]");
        server.state.forceCfgs = JSON.parseArray("[{times:[1,-1],rate:[1]}]");
        server.state.warning = true;
        server.state.antiTag = 1;
        reinstall();
        JSONObject config = synthesize(1);
        assertTrue(config.getBooleanValue("hasExtraRewardv2"));
        // With warning and antiTag set, the config drops to 0.01 and turns on anti mode.
        assertEquals(0.01, config.getDoubleValue("value"), 0.0001);
        assertTrue(config.getBooleanValue("antiMode"));
        assertTrue(service().getAntiMode());

        // Restricting the cooperative channels to "official" with attr false removes the video
        // offer from configs.
        server.state.coopChannels = Collections.singleton("official");
        server.state.attr = false;
        reinstall();
        assertFalse(synthesize(1).getBooleanValue("hasExtraRewardv2"));
        // The props answer is checked with no looper idle; here code '0' comes back at once,
        // unlike the '1'-then-'0' sequence in usePropsTellsPlayEndAndAdError.
        service().onUseProps(3);
        assertCallback("{'code':'0','propsType':3}", "use_props");

        server.state.coopChannels = Collections.emptySet();
        // Writes the CHANNEL meta-data into the app's package info so the next reinstall reads
        // this channel.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "EE_DEFAUL");
        reinstall();
        assertFalse(synthesize(1).getBooleanValue("hasExtraRewardv2"));
    }

    @Test
    public void claimErrorsAnswerMinusOneOrTwo() {
        server.state.forceCfgs = JSON.parseArray("[{times:[1,-1],rate:[1]}]");
        reinstall();
        synthesize(3);
        JSONObject config = synthesize(3);
        // The error paths answer three ways: an unknown id gives -1, no main activity gives -2,
        // and a second claim while one is in flight returns the "already claiming" message.
        service().getRedPacketReward("unknown");
        assertEquals(-1, JSON.parseObject(lastCallback("redpacket_got")).getIntValue("code"));
        AdVideoHelper.mainActivity = null;
        service().getRedPacketReward(config.getString("configId"));
        assertEquals(-2, JSON.parseObject(lastCallback("redpacket_got")).getIntValue("code"));
        AdVideoHelper.mainActivity = new WeakReference<>(game);
        service().getRedPacketReward(config.getString("configId"));
        service().getRedPacketReward(config.getString("configId"));
        assertEquals("红包正在领取中", JSON.parseObject(lastCallback("redpacket_got")).getString("msg"));
        // Idling 16 s lets the ad finish, so the in-flight claim ends with code 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitFor(() -> "0".equals(JSON.parseObject(lastCallback("redpacket_got")).getString("code")));
    }

    @Test
    public void fallbackAnswersOnlyWhenServerIsSilent() throws Exception {
        JSONObject answered = synthesize(3);
        claim(answered, 0);
        JSONObject config = synthesize(3);
        // After a claim the server did answer, 6 s of idle must bring no -4 fallback answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, callbacks.stream().filter(c -> c.contains("\"code\":-4")).count());
        int port = Uri.parse(game.getString(R.string.server_url)).getPort();
        server.stop();
        // The socket accepts connections (backlog 50) but never replies, so the request hangs, and
        // within 5 s the fallback answers -4.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            service().getRedPacketReward(config.getString("configId"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(-4, JSON.parseObject(lastCallback("redpacket_got")).getIntValue("code"));
        } finally {
            server = new GameServer(port).start();
        }
        // After GameServer restarts on the same port, the test waits for a later answer whose code
        // is not -4.
        waitFor(() -> JSON.parseObject(lastCallback("redpacket_got")).getIntValue("code") != -4);
    }

    @Test
    public void rewardsAnsweredWithoutDataFail() throws Exception {
        JSONObject config = synthesize(3);
        int port = Uri.parse(game.getString(R.string.server_url)).getPort();
        server.stop();
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every path answers code "0" with an empty message and no data. For that reply the packet
        // claim reports -1 and the V3 pass reward reports -2.
        noData.createContext("/", exchange -> {
            byte[] reply = "{\"code\":\"0\",\"msg\":\"\"}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        noData.start();
        try {
            service().getRedPacketReward(config.getString("configId"));
            ServiceManager.getService(RedPacketServiceV3.class).getPassReward(true);
            waitFor(() -> lastCallback("redpacket_got") != null && lastCallback("pass_reward") != null);
            assertEquals(-1, JSON.parseObject(lastCallback("redpacket_got")).getIntValue("code"));
            assertEquals(-2, JSON.parseObject(lastCallback("pass_reward")).getIntValue("code"));
        } finally {
            noData.stop(0);
            server = new GameServer(port).start();
        }
    }

    @Test
    public void keyLevelPacketReportsConversion() {
        // Starting from 8 successes, the first claim reaches 9 and logs nothing. The second
        // reaches 10, which matches the key level 10 and logs key_level.
        service().setSUCCCount(8);
        claim(synthesize(3), 0);
        assertTrue(ShadowLog.getLogsForTag("XSSdk").stream().noneMatch(l -> l.msg.startsWith("event key_level")));
        claim(synthesize(3), 0);
        assertTrue(ShadowLog.getLogsForTag("XSSdk").stream().anyMatch(l -> l.msg.equals("event key_level {\"level\":10}")));
    }

    @Test
    public void storedConfigServesUntilThisStartsUpdate() {
        server.state.keyLevels = new int[]{20};
        // InitConfigService is asserted to serve the stored level 10 while this test holds
        // server.state's lock. After the lock is released, the test waits for the server's 20 to
        // replace it.
        synchronized (server.state) {
            ServiceManager.init();
            assertEquals(10, ServiceManager.getService(InitConfigService.class).getKeyLevels()[0]);
        }
        waitFor(() -> ServiceManager.getService(InitConfigService.class).getKeyLevels()[0] == 20);
    }

    @Test
    public void redPacketConfigIsTriedAgainWhileOtherConfigsFailOver() throws Exception {
        int port = Uri.parse(game.getString(R.string.server_url)).getPort();
        server.stop();
        try {
            // Clearing the stored data leaves init nothing to fall back on. The wait sees a retry
            // task posted on the main looper, and the 500 ms sleep gives the failing requests time
            // before the server returns.
            game.getSharedPreferences("xsbusi_data", 0).edit().clear().commit();
            ServiceManager.init();
            waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
            Thread.sleep(500);
        } finally {
            server = new GameServer(port).start();
        }
        // Idling 2 s runs the retry against the restarted server. The red packet config then
        // becomes ready, while no InitConfigService config has been stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> service().isConfigReady());
        assertNull(DataCenter.getString("config_InitConfigService", null));
    }

    @Test
    public void usePropsTellsPlayEndAndAdError() {
        // A props video reports '1' once it starts, '0' after the 16 s playthrough, and '-1' when
        // there is no main activity.
        service().onUseProps(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertCallback("{'code':'1','propsType':2}", "use_props");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertCallback("{'code':'0','propsType':2}", "use_props");
        AdVideoHelper.mainActivity = null;
        service().onUseProps(2);
        assertCallback("{'code':'-1','propsType':2}", "use_props");
    }

    @Test
    public void reportPassCountsPassesAndAntiTagSetsAntiMode() {
        server.state.antiTag = 1;
        service().reportPass();
        // The first pass sets the daily date; the second brings DAILY_PASS_COUNT to 2, and the
        // later config request turns on anti mode.
        waitFor(() -> DataCenter.getString("SUC_DAILY_DATE", null) != null);
        service().reportPass();
        waitFor(() -> DataCenter.getInt("DAILY_PASS_COUNT", 0) == 2);
        synthesize(3);
        assertTrue(service().getAntiMode());
    }

    @Test
    public void v3PassesAndSynthesesPayFromServer() {
        RedPacketServiceV3 v3 = ServiceManager.getService(RedPacketServiceV3.class);
        v3.getPassConfig();
        assertCallback("{'msg':'成功','code':'0','amount':''}", "pass_config");
        v3.getPassReward(true);
        waitFor(() -> lastCallback("pass_reward") != null);
        // The pass reward carries code as the number 0, while pass_config uses the string '0'.
        assertCallback("{'amount':'3.00','code':0,'msg':'成功'}", "pass_reward");
        v3.getPassReward(true);
        waitFor(() -> count("pass_reward") == 2);
        assertEquals(2, v3.getDailyPassCount());
        v3.reportSynthetic();
        waitFor(() -> lastCallback("synthetic_reward") != null);
        JSONObject reward = JSON.parseObject(lastCallback("synthetic_reward"));
        assertEquals(0, reward.getIntValue("code"));
        assertEquals("5.88", reward.getString("redAmount"));
        assertCallback("{'amount':'11.85'}", "refresh_account");
        assertEquals(1, v3.getSUCCount());
    }

    @Test
    public void v3CombineAndForceRulesAndProps() {
        server.state.combineRules = JSON.parseArray("[{times:[-1,-1],type:1,rate:2}]");
        server.state.forceCfgs = JSON.parseArray("[{times:[1,-1],rate:[2]}]");
        reinstall();
        RedPacketServiceV3 v3 = ServiceManager.getService(RedPacketServiceV3.class);
        // Two syntheses under these rules yield a synthetic reward before the pass rewards are
        // tested.
        v3.reportSynthetic();
        v3.reportSynthetic();
        waitFor(() -> lastCallback("synthetic_reward") != null);
        // The first pass reward answers at once. The second waits on a video: nothing comes after
        // a plain idle, and the callback arrives only after 16 s.
        v3.getPassReward();
        assertEquals(1, count("pass_reward"));
        v3.getPassReward();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("pass_reward"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(2, count("pass_reward"));
        v3.onUseProps(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertCallback("{'code':'1','propsType':4}", "use_props");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertCallback("{'code':'0','propsType':4}", "use_props");
        AdVideoHelper.mainActivity = null;
        v3.onUseProps(4);
        assertCallback("{'code':'-1','propsType':4}", "use_props");
    }
}
