/*
 * Tests the lucky-draw flow: scoring from syntheses, timed draw chances, the spin dialog, cash and
 * withdraw-chance rewards, and expiry. Each test uses the shared test server and SDK from SdkTest.
 * It sets server.state, calls reinstall(), then drives RedPacketService, LuckDrawServiceV3 or
 * XSBusiSdk. It checks the screen by advancing Robolectric's main looper in fixed steps and
 * polling with waitFor. Time-dependent checks shift the SDK clock through TimeService.onServerTime
 * instead of waiting.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrera.android.SdkTest;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServer;

public class LuckyDrawTest extends SdkTest {

    /**
     * Builds a withdraw screen with a chosen state: drawScore is the score needed per chance, and
     * each reported synthesis adds one point. For example, (3, 2, false) leaves the score at 2/3
     * with no chance. (1, 2, true) gives two chances, spends one on a draw and leaves one chance
     * plus one withdraw-chance reward.
     */
    private static WithdrawRedActivity openScreen(int drawScore, int syntheses, boolean drawWithdrawChance) {
        server.state.drawScore = drawScore;
        // Setting draws to 1 makes the server's next draw answer a withdraw chance, rewardType 2,
        // as the assertion below requires; with 0 the first draw answers cash.
        server.state.draws = drawWithdrawChance ? 1 : 0;
        // State is changed before reinstall() so the reinstalled SDK starts from these values.
        reinstall();
        for (int i = 0; i < syntheses; i++) {
            ServiceManager.getService(RedPacketService.class).reportSynthetic();
        }
        if (drawWithdrawChance) {
            // Spends the oldest chance, so one fewer countdown row and one withdraw row appear on
            // the screen.
            assertEquals(2, draw(Long.parseLong(XSBusiSdk.getLuckyDrawChance()[0])).rewardType);
        }
        return openScreen();
    }

    /**
     * openWithdraw only issues a start intent; the activity is then built from that captured
     * intent and run through setup. The method returns once the tier list has children, so tests
     * never read a half-loaded screen.
     */
    private static WithdrawRedActivity openScreen() {
        XSBusiSdk.openWithdraw();
        WithdrawRedActivity screen = Robolectric.buildActivity(WithdrawRedActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewGroup tiers = screen.findViewById(R.id.rv_amount_list);
        waitFor(() -> tiers.getChildCount() > 0);
        return screen;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Each countdown list keeps its remaining seconds in the first row's ProgressBar, whose max is
     * the chance lifetime in seconds.
     */
    private static ProgressBar bar(ViewGroup rows) {
        return rows.getChildAt(0).findViewById(R.id.tipProgress);
    }

    /**
     * Checks that the dialog tip shows the same remaining time as the row, formatted as minutes
     * and seconds; for example, progress 125 must appear as "02:05".
     */
    private static boolean tipShowsRow(Dialog dialog, ViewGroup rows) {
        int left = bar(rows).getProgress();
        return text(dialog.findViewById(R.id.luckdrawTip)).contains(String.format("%02d:%02d", left / 60, left % 60));
    }

    /**
     * Opens the draw dialog from the first countdown row and requires it to show that row's time,
     * so later assertions work on the right chance.
     */
    private static Dialog openDialog(ViewGroup rows) {
        rows.getChildAt(0).findViewById(R.id.tipOp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && tipShowsRow(dialog, rows));
        return dialog;
    }

    /** Taps start, then runs frame by frame until the server's answer turns the wheel. */
    private static void spin(Dialog dialog) {
        // With the choreographer paused, frames run only as the looper clock advances, so the 20
        // ms steps below drive the wheel animation frame by frame.
        ShadowChoreographer.setPaused(true);
        idle(600);
        dialog.findViewById(R.id.iv_luck_start).performClick();
        View table = dialog.findViewById(R.id.iv_luck_table);
        waitFor(() -> {
            idle(20);
            return table.getRotation() > 0;
        });
    }

    /**
     * Turns the callback-based luckDraw into a blocking call by polling until the callback has
     * stored a result; the result carries either a rewardType or a failure msg.
     */
    private static LuckDrawResult draw(long expiredTime) {
        AtomicReference<LuckDrawResult> result = new AtomicReference<>();
        XSBusiSdk.luckDraw(expiredTime, result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void scoreTipShowsProgressAndDrawScoreAddsCountdownRow() {
        // Two syntheses against a score of 3 show "2/3"; tapping the tip then only toasts how many
        // points are still missing.
        WithdrawRedActivity screen = openScreen(3, 2, false);
        View tip = ((ViewGroup) screen.findViewById(R.id.luckyDrawTip)).getChildAt(0);
        assertEquals("2/3", text(tip.findViewById(R.id.progressText)));
        tip.findViewById(R.id.tipOp).performClick();
        assertEquals("再得1分，获得额外提现机会。", ShadowToast.getTextOfLatestToast());

        // The third point completes the score, so a reopened screen lists one countdown row whose
        // bar max, 600, is the 600_000 ms chance lifetime in seconds.
        ServiceManager.getService(RedPacketService.class).reportSynthetic();
        screen = openScreen();
        ViewGroup rows = screen.findViewById(R.id.luckyDrawNowTip);
        assertEquals(1, rows.getChildCount());
        assertEquals(600, bar(rows).getMax());
    }

    @Test
    public void drawSpinsToCashThenToWithdrawChance() {
        // drawScore 1 with two syntheses gives two chances: the first draw answers cash, the
        // second a withdraw chance.
        WithdrawRedActivity screen = openScreen(1, 2, false);
        ViewGroup rows = screen.findViewById(R.id.luckyDrawNowTip);
        ViewGroup withdraws = screen.findViewById(R.id.luckyWithdrawList);
        Dialog dialog = openDialog(rows);
        spin(dialog);
        // Close and back are both tried while the wheel turns, and the dialog must stay open until
        // the result is shown.
        dialog.findViewById(R.id.iv_close).performClick();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // 3100 ms lets the spin finish and the result panel appear.
        idle(3100);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_result).getVisibility());
        assertEquals("恭喜获得现金奖励", text(dialog.findViewById(R.id.tv_luck_type)));
        assertEquals("0.5元", text(dialog.findViewById(R.id.tv_luck_value)));
        assertEquals(1, rows.getChildCount());
        assertEquals("0.5元", text(screen.findViewById(R.id.tv_amount)));
        // The cash reward also updates the balance on the screen behind the dialog and is reported
        // through the refresh_account callback with the new amount.
        assertEquals("{\"amount\":\"0.5\"}", lastCallback("refresh_account"));
        dialog.findViewById(R.id.iv_luck_close).performClick();
        assertFalse(dialog.isShowing());

        dialog = openDialog(rows);
        spin(dialog);
        idle(3100);
        assertEquals("恭喜获得提现机会", text(dialog.findViewById(R.id.tv_luck_type)));
        assertEquals("5元", text(dialog.findViewById(R.id.tv_luck_value)));
        // A withdraw-chance result uses up the last chance row and adds a 5-yuan row to the
        // withdraw list.
        assertEquals(0, rows.getChildCount());
        assertTrue(text(withdraws.getChildAt(0).findViewById(R.id.tipInfo)).startsWith("可提现5元"));
    }

    @Test
    public void failedDrawToastsAndEnablesStartAgain() throws Exception {
        WithdrawRedActivity screen = openScreen(1, 1, false);
        ViewGroup rows = screen.findViewById(R.id.luckyDrawNowTip);
        View start = openDialog(rows).findViewById(R.id.iv_luck_start);
        server.stop();
        try {
            idle(600);
            start.performClick();
            assertFalse(start.isEnabled());
            waitFor(start::isEnabled);
            assertEquals("网络请求失败，请检查您的网络链接", ShadowToast.getTextOfLatestToast());
            assertEquals(1, rows.getChildCount());
        } finally {
            // Restarts the server on the port from R.string.server_url so that later tests still
            // reach it.
            server = new GameServer(Uri.parse(screen.getString(R.string.server_url)).getPort()).start();
        }
    }

    @Test
    public void luckyWithdrawBindsWeChatThenChecksBalance() {
        // One point with drawScore 1 gives one chance, which openScreen spends on a withdraw
        // chance, leaving exactly one withdraw row.
        View op = ((ViewGroup) openScreen(1, 1, true).findViewById(R.id.luckyWithdrawList)).getChildAt(0).findViewById(R.id.tipOp);
        // The first tap binds WeChat before checking the balance; at zero balance it stops at a
        // toast and logs no LUKYWITHDRAW event.
        op.performClick();
        idle(0);
        assertTrue(XSBusiSdk.isWXBind());
        assertEquals("账户余额不足\n观看视频领取红包可获得更多现金奖励。", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLog.getLogsForTag("XSSdk").toString().contains("LUKYWITHDRAW"));

        // Raising the balance to 5, the reward's value, lets the next tap pass the balance check
        // and reach the login and level rule, which logs the event.
        ServiceManager.getService(GameDataService.class).updateRedAmount("5");
        idle(600);
        op.performClick();
        assertEquals("需完成累计登录，且等级达到30级即可提现", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("XSSdk").toString().contains("event LUKYWITHDRAW"));
    }

    @Test
    public void countdownRowsTickAndExpireClosingTheDialog() {
        // Two chances with one drawn leave one countdown row and one withdraw row, each ending 600
        // s after it was made.
        WithdrawRedActivity screen = openScreen(1, 2, true);
        ViewGroup rows = screen.findViewById(R.id.luckyDrawNowTip);
        ViewGroup withdraws = screen.findViewById(R.id.luckyWithdrawList);
        long chanceEnd = Long.parseLong(XSBusiSdk.getLuckyDrawChance()[0]);
        long withdrawEnd = XSBusiSdk.getLuckyDrawRewards().get(0).expireTimeStamp;
        Dialog dialog = openDialog(rows);
        TimeService time = ServiceManager.getService(TimeService.class);

        // Moving server time 10 s ahead shifts XSSdk.getCurrentTime. After one tick, each bar must
        // equal the end time minus the new current time in seconds, within 1, and the open dialog
        // must follow.
        time.onServerTime(System.currentTimeMillis() + 10_000);
        idle(1000);
        assertEquals((chanceEnd - XSSdk.getCurrentTime()) / 1000, bar(rows).getProgress(), 1);
        assertEquals((withdrawEnd - XSSdk.getCurrentTime()) / 1000, bar(withdraws).getProgress(), 1);
        assertTrue(tipShowsRow(dialog, rows));

        // 601 s ahead passes both 600 s lifetimes, so both rows are removed and the dialog they
        // belong to closes.
        time.onServerTime(System.currentTimeMillis() + 601_000);
        idle(1000);
        assertEquals(0, rows.getChildCount());
        assertEquals(0, withdraws.getChildCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serviceScoreChanceRewardAndExpiryRules() {
        // A required score of 2 lets this test step the score 1, 0 and see a chance made on each
        // wrap.
        server.state.drawScore = 2;
        reinstall();
        LuckDrawServiceV3 luck = ServiceManager.getService(LuckDrawServiceV3.class);
        assertEquals(2, luck.getNextDrawScore());
        luck.onScore();
        assertEquals(1, luck.getScore());
        assertEquals(0, luck.getLuckyDrawChance().length);
        luck.onScore();
        assertEquals(0, luck.getScore());
        // Each chance is its expiry time in milliseconds, kept as a string, about 600_000 ms after
        // it was earned.
        assertEquals(XSSdk.getCurrentTime() + 600_000, Long.parseLong(luck.getLuckyDrawChance()[0]), 1000);
        luck.onScore();
        luck.onScore();
        String[] chances = luck.getLuckyDrawChance();
        assertEquals(2, chances.length);

        // A draw for an already-expired time fails with a message and leaves the stored chances
        // unchanged.
        assertEquals("抽奖机会已过期", draw(System.currentTimeMillis() - 1000).msg);
        assertArrayEquals(chances, luck.getLuckyDrawChance());

        // Draws consume chances by expiry time: the cash draw, type 1, removes only the first and
        // adds no reward. The withdraw-chance draw, type 2, then adds a 5-yuan reward with its own
        // 600_000 ms expiry.
        assertEquals(1, draw(Long.parseLong(chances[0])).rewardType);
        assertArrayEquals(new String[]{chances[1]}, luck.getLuckyDrawChance());
        assertTrue(luck.getLuckyDrawRewards().isEmpty());
        assertEquals(2, draw(Long.parseLong(chances[1])).rewardType);
        LuckDrawReward reward = luck.getLuckyDrawRewards().get(0);
        assertEquals("5", reward.rewardValue);
        assertEquals(XSSdk.getCurrentTime() + 600_000, reward.expireTimeStamp, 1000);

        luck.onScore();
        luck.onScore();
        assertEquals(1, luck.getLuckyDrawChance().length);
        // Jumping past 600 s clears both the new chance and the reward, so expiry is applied when
        // these are read.
        ServiceManager.getService(TimeService.class).onServerTime(System.currentTimeMillis() + 601_000);
        assertEquals(0, luck.getLuckyDrawChance().length);
        assertTrue(luck.getLuckyDrawRewards().isEmpty());
    }
}
