/*
 * Checks WithdrawServiceV5's tier queries, red dot, balance events, guide bubbles and 300 tip
 * against the GameServer fixture's tiers, login days and red packet count. The balance comes from
 * GameDataService and successes from RedPacketService, so those services' state decides each
 * answer. After server.state changes, reload refetches the withdraw config and waits for it before
 * the new values count.
 */
package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.SdkTest;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawRedActivity;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.tongdun.android.shell.FMAgent;

public class WithdrawServiceV5Test extends SdkTest {

    /**
     * Returns once the static isExpired flag clears, which means the config refetched from the
     * server has been applied.
     */
    private static WithdrawServiceV5 reload() {
        WithdrawServiceV5 withdraw = ServiceManager.getService(WithdrawServiceV5.class);
        withdraw.getWithdrawConfig();
        waitFor(() -> !WithdrawServiceV5.isExpired);
        return withdraw;
    }

    private static void balance(String value) {
        ServiceManager.getService(GameDataService.class).updateRedAmount(value);
    }

    /**
     * Gives one digit per event, in order: "10" means one user_balance_290 event and no
     * user_balance_300 event on the XSSdk log tag.
     */
    private static String reports() {
        String counts = "";
        for (String event : new String[]{"user_balance_290", "user_balance_300"}) {
            counts += ShadowLog.getLogsForTag("XSSdk").stream().filter(l -> l.msg.startsWith("event " + event + " ")).count();
        }
        return counts;
    }

    @Test
    public void tierQueriesFollowServerTiersAndBalance() {
        WithdrawServiceV5 withdraw = ServiceManager.getService(WithdrawServiceV5.class);
        // With the default tiers the first price is 0.3, and a low balance points to 0.3 as the
        // next amount.
        assertEquals("0.3", withdraw.getFirstWithdrawPrice());
        assertEquals("300", withdraw.getBigWithdrawPrice());
        assertEquals(0.3, withdraw.hasNextWithdrawAmount(), 0);
        assertEquals(300, withdraw.getNextWithdrawAmount(), 0);
        assertFalse(withdraw.is300LoginDateOver());
        balance("600");
        assertEquals(1000, withdraw.hasNextWithdrawAmount(), 0);
        assertEquals(1000, withdraw.getNextWithdrawAmount(), 0);
        balance("2500");
        // At 2500 no further tier is available, so hasNextWithdrawAmount is 0 while
        // getNextWithdrawAmount still gives 2000.
        assertEquals(0, withdraw.hasNextWithdrawAmount(), 0);
        assertEquals(2000, withdraw.getNextWithdrawAmount(), 0);
        server.state.loginDays = 3;
        // Removing the first tier makes 300 the first price, and 3 login days make
        // is300LoginDateOver true.
        server.state.tiers.remove(0);
        reload();
        assertTrue(withdraw.is300LoginDateOver());
        assertEquals("300", withdraw.getFirstWithdrawPrice());
    }

    @Test
    public void redotNeedsBalanceRedPacketsAndAnUnusedTier() {
        WithdrawServiceV5 withdraw = ServiceManager.getService(WithdrawServiceV5.class);
        RedPacketService redPackets = ServiceManager.getService(RedPacketService.class);
        balance("0.5");
        // With a 0.5 balance, 9 successes don't show the dot and 10 do.
        redPackets.setSUCCCount(9);
        withdraw.checkWithdrawRedot();
        assertEquals("{\"isShow\":false}", lastCallback("withdraw_redot"));
        redPackets.setSUCCCount(10);
        withdraw.checkWithdrawRedot();
        assertEquals("{\"isShow\":true}", lastCallback("withdraw_redot"));
        assertTrue(withdraw.canWithdraw());
        // A 0.3 balance, or a tier whose residue is 0, allows neither a withdrawal nor a withdraw
        // check.
        balance("0.3");
        assertFalse(withdraw.hasWithdraw() || withdraw.canWithdraw());
        balance("0.5");
        server.state.tiers.get(0).put("residue", 0);
        reload();
        assertFalse(withdraw.hasWithdraw() || withdraw.canWithdraw());
    }

    @Test
    public void balanceReports290And300OnceEach() {
        balance("289.99");
        assertEquals("00", reports());
        // A 289.99 balance fires nothing and 295 fires the 290 event once; 305 and then 310 fire
        // the 300 event only once.
        balance("295");
        assertEquals("10", reports());
        balance("305");
        balance("310");
        assertEquals("11", reports());
    }

    @Test
    public void withdrawBeforeTiersLoadAnswersTierNotOpen() {
        // The account is marked bound and FMAgent is initialised, then the loaded config is nulled
        // by reflection; the withdrawal then answers 1002.
        DataCenter.putInt("WX_BIND", 1);
        FMAgent.init(game, FMAgent.ENV_PRODUCTION);
        ReflectionHelpers.setField(ServiceManager.getService(WithdrawServiceV5.class), "config", null);
        List<WithdrawResult> results = new CopyOnWriteArrayList<>();
        XSBusiSdk.withdraw(game, 1, results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals("1002", results.get(0).code);
    }

    @Test
    public void guideBubblePhases() {
        WithdrawServiceV5 withdraw = ServiceManager.getService(WithdrawServiceV5.class);
        RedPacketService redPackets = ServiceManager.getService(RedPacketService.class);
        assertEquals("{\"phase\":0}", withdraw.getGuideBubblesText());
        balance("100.5");
        // The phase 1 values are 300 - 100.5 = 199.5 still to earn and the 300 target.
        assertEquals("{\"firstValue\":\"199.5\",\"phase\":1,\"secondValue\":\"300\"}", withdraw.getGuideBubblesText());
        balance("300");
        assertEquals("{\"firstValue\":\"20\",\"phase\":2,\"secondValue\":\"\"}", withdraw.getGuideBubblesText());
        server.state.loginDays = 3;
        reload();
        // Phase 3 appears only after login days reach 3 and a red packet config has been fetched;
        // 10 successes bring it back to phase 0.
        redPackets.getWinRewardConfig();
        waitFor(() -> lastCallback("redpacket_config") != null);
        assertEquals("{\"firstValue\":\"9\",\"phase\":3,\"secondValue\":\"1\"}", withdraw.getGuideBubblesText());
        redPackets.setSUCCCount(10);
        assertEquals("{\"phase\":0}", withdraw.getGuideBubblesText());
        // Callbacks are cleared so the wait sees the new config; with antiTag set, the bubble
        // moves to phase 4.
        server.state.antiTag = 1;
        callbacks.clear();
        redPackets.getWinRewardConfig();
        waitFor(() -> lastCallback("redpacket_config") != null);
        assertEquals("{\"phase\":4}", withdraw.getGuideBubblesText());
    }

    @Test
    public void is300EnableNeedsBalanceLoginDaysAndLevel() {
        server.state.loginDays = 3;
        server.state.redPackets = 300;
        WithdrawServiceV5 withdraw = reload();
        // The 300 tier needs a 300 balance (299.99 fails), 3 login days (2 fails) and 300 red
        // packets (299 fails).
        balance("299.99");
        assertFalse(withdraw.is300Enable());
        balance("300");
        assertTrue(withdraw.is300Enable());
        server.state.loginDays = 2;
        assertFalse(reload().is300Enable());
        server.state.loginDays = 3;
        server.state.redPackets = 299;
        assertFalse(reload().is300Enable());
    }

    @Test
    public void tip300ShowsOnceOnGameAndOpensWithdrawScreen() {
        WithdrawServiceV5 withdraw = ServiceManager.getService(WithdrawServiceV5.class);
        ViewGroup content = game.findViewById(android.R.id.content);
        balance("300");
        // Before the login-day and red packet conditions hold, checking adds no tip.
        withdraw.check300Withdraw();
        assertEquals(0, content.getChildCount());
        server.state.loginDays = 3;
        server.state.redPackets = 300;
        reload().check300Withdraw();
        // Two checks once the conditions hold still add only one tip.
        withdraw.check300Withdraw();
        assertEquals(1, content.getChildCount());
        View tip = content.getChildAt(0);
        assertEquals("300元条件达成", ((TextView) tip.findViewById(R.id.withdrawTip300Title)).getText().toString());
        // Tapping the button removes the tip and starts WithdrawRedActivity.
        tip.findViewById(R.id.withdrawTip300Btn).performClick();
        assertEquals(0, content.getChildCount());
        assertEquals(WithdrawRedActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
