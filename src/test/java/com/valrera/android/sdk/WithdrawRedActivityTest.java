/*
 * Tests WithdrawRedActivity against the shared test server: loading tiers, tier selection, the
 * ordered withdraw rules, the phone prompt, WeChat binding, records, results and back handling.
 * Each test sets server.state or local SDK data, opens the screen through XSBusiSdk.openWithdraw,
 * taps views, and advances the main looper 600 ms per tap so posted work and delays complete. Some
 * tests hold server.state's lock to keep the server from answering while a pending state is
 * checked.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrera.android.SdkTest;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

public class WithdrawRedActivityTest extends SdkTest {

    /** The screen as the SDK opens it, run until its tiers have loaded. */
    private WithdrawRedActivity openScreen() {
        WithdrawRedActivity screen = startScreen();
        RecyclerView tiers = screen.findViewById(R.id.rv_amount_list);
        waitFor(() -> tiers.getChildCount() > 0);
        return screen;
    }

    /**
     * openWithdraw only fires an intent; the activity is built from that captured intent and setup
     * runs its full lifecycle without waiting for tiers.
     */
    private static WithdrawRedActivity startScreen() {
        XSBusiSdk.openWithdraw();
        return Robolectric.buildActivity(WithdrawRedActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static String text(WithdrawRedActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(View row) {
        return ((TextView) row.findViewById(R.id.amount)).getCurrentTextColor();
    }

    /**
     * Every tap is followed by 600 ms of looper time, so toasts, view changes and delayed work
     * from that tap are visible to the next line.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void tap(WithdrawRedActivity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static View tier(WithdrawRedActivity screen, int i) {
        return ((RecyclerView) screen.findViewById(R.id.rv_amount_list)).getChildAt(i);
    }

    /**
     * Returns the drawable resource a tier's background was created from, which encodes its state:
     * ic_nw_select, ic_nw_unselect or ic_nw_over.
     */
    private static int look(WithdrawRedActivity screen, int i) {
        return shadowOf(tier(screen, i).findViewById(R.id.tv_amount).getBackground()).getCreatedFromResId();
    }

    private static boolean shown(WithdrawRedActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The result callbacks are left empty; tests check binding through the screen or XSBusiSdk
     * afterwards.
     */
    private static void bind() {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            public void onWxBindSuccess() {
            }

            public void onWxBindError(String msg) {
            }
        });
        idle();
    }

    /** Both the SDK and the server let a 0.3 withdrawal through. */
    private static void allow03() {
        // Every setting here is needed: the server limit and balance, the local red amount and the
        // WeChat binding. withdrawStopsAtFirstUnmetRuleInOrder shows that withdrawal stops at the
        // first rule that fails.
        server.state.withdraw3Limit = 0;
        server.state.balance = new BigDecimal("0.3");
        reinstall();
        ServiceManager.getService(GameDataService.class).updateRedAmount("0.3");
        bind();
    }

    @Test
    public void opensWithBalanceIdAndTiersFromServer() {
        WithdrawRedActivity screen = openScreen();
        assertEquals("0元", text(screen, R.id.tv_amount));
        assertEquals(UnityNative.getTdid(), text(screen, R.id.userId));
        RecyclerView tiers = screen.findViewById(R.id.rv_amount_list);
        assertEquals(3, ((GridLayoutManager) tiers.getLayoutManager()).getSpanCount());
        assertEquals(6, tiers.getAdapter().getItemCount());
        assertEquals("0.3元提现说明：", text(screen, R.id.tv_amount_condition_title));
        assertTrue(text(screen, R.id.tv_amount_condition_info).contains("领取10个红包后可提现"));
        assertTrue(text(screen, R.id.tv_withdraw_info).contains("微信零钱"));
        assertEquals(View.GONE, screen.findViewById(R.id.witdrawResultSpan).getVisibility());
    }

    @Test
    public void opensLoadingUntilTiersArrive() {
        // WithdrawServiceV5.isExpired is set true here, as in the other tests that need tiers
        // fetched again from the server after the screen opens.
        WithdrawServiceV5.isExpired = true;
        WithdrawRedActivity screen;
        View loading;
        // Holding the server.state lock while the screen starts keeps the tier request unanswered,
        // so the loading view and the empty adapter can be checked.
        synchronized (server.state) {
            screen = startScreen();
            ViewGroup content = screen.findViewById(android.R.id.content);
            // The loading ProgressBar is the last child added to the content view.
            loading = content.getChildAt(content.getChildCount() - 1);
            assertTrue(loading instanceof ProgressBar && loading.getVisibility() == View.VISIBLE);
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_amount_list)).getAdapter().getItemCount());
        }
        // Waits until the sixth tier exists and loading is hidden; the first tier is then
        // selected.
        waitFor(() -> tier(screen, 5) != null && loading.getVisibility() == View.GONE);
        assertEquals(R.mipmap.ic_nw_select, look(screen, 0));
    }

    @Test
    public void tierTapMovesSelectionButUsedUpTierIgnoresTaps() {
        // A residue of 0 marks tier 0 as used up, so it shows ic_nw_over and the selection starts
        // on tier 1.
        server.state.tiers.get(0).put("residue", 0);
        WithdrawServiceV5.isExpired = true;
        WithdrawRedActivity screen = openScreen();
        assertEquals(R.mipmap.ic_nw_over, look(screen, 0));
        assertEquals(R.mipmap.ic_nw_select, look(screen, 1));
        tier(screen, 2).performClick();
        idle();
        assertEquals(R.mipmap.ic_nw_unselect, look(screen, 1));
        assertEquals(R.mipmap.ic_nw_select, look(screen, 2));
        assertEquals("500元提现说明：", text(screen, R.id.tv_amount_condition_title));
        // A tap on the used-up tier is ignored: tier 2 keeps the selection and tier 0 stays in the
        // over state.
        tier(screen, 0).performClick();
        idle();
        assertEquals(R.mipmap.ic_nw_over, look(screen, 0));
        assertEquals(R.mipmap.ic_nw_select, look(screen, 2));
    }

    @Test
    public void withdrawStopsAtFirstUnmetRuleInOrder() {
        // The rules are checked in this order, and each fix moves the failure one step further.
        // First, without WeChat the login panel opens. Next, the 0.3 tier needs 10 red packets,
        // and tier 1 then needs enough balance. At a balance of 2000 the login-day rule fails, and
        // tier 5 then fails the level rule.
        WithdrawRedActivity screen = openScreen();
        tap(screen, R.id.iv_withdraw);
        assertTrue(shown(screen, R.id.wxLoginSpan));
        bind();
        tap(screen, R.id.iv_withdraw);
        assertEquals("领取10个红包后可提现", toast());
        tier(screen, 1).performClick();
        tap(screen, R.id.iv_withdraw);
        assertEquals("账户余额不足，观看视频领取红包可获得更多现金奖励", toast());
        ServiceManager.getService(GameDataService.class).updateRedAmount("2000");
        tap(screen, R.id.iv_withdraw);
        assertEquals("提现须满足登录天数条件", toast());
        tier(screen, 5).performClick();
        tap(screen, R.id.iv_withdraw);
        assertEquals("提现须满足用户等级条件", toast());
    }

    @Test
    public void first300AsksPhoneAnd1007ReopensWeChatWhoseBindGoesOn() {
        // With login days, packets and balance at 300, the 300 tier passes the earlier rules and
        // asks for a phone number before withdrawing.
        server.state.loginDays = 3;
        server.state.redPackets = 300;
        server.state.balance = new BigDecimal(300);
        ServiceManager.getService(GameDataService.class).updateRedAmount("300");
        bind();
        WithdrawServiceV5.isExpired = true;
        WithdrawRedActivity screen = openScreen();
        tier(screen, 1).performClick();
        tap(screen, R.id.iv_withdraw);
        EditText phone = screen.findViewById(R.id.withdrawTip300Phone);
        phone.setText("12345");
        tap(screen, R.id.withdrawTip300Btn);
        // An invalid number only toasts; the popup stays attached so the user can correct it.
        assertEquals("请输入正确的手机号码", toast());
        assertTrue(phone.isAttachedToWindow());
        // Removing WX_BIND makes the valid number close the popup but stop at the WeChat rule. The
        // number is still saved in WithdrawServiceV5.
        DataCenter.remove("WX_BIND");
        phone.setText("13800138000");
        tap(screen, R.id.withdrawTip300Btn);
        assertFalse(phone.isAttachedToWindow());
        assertEquals("请先绑定微信", toast());
        assertTrue(shown(screen, R.id.wxLoginSpan));
        assertEquals("13800138000", ServiceManager.getService(WithdrawServiceV5.class).getPhoneNum());
        // Ticking privacy and logging in resumes the same withdrawal without asking for the phone
        // again; success shows 300 and the balance drops to 0.
        tap(screen, R.id.wxLoginPrivacy);
        tap(screen, R.id.wxLoginBtn);
        waitFor(() -> shown(screen, R.id.witdrawResultSpan));
        assertEquals("300元", text(screen, R.id.rewardText));
        assertNull(screen.findViewById(R.id.withdrawTip300Phone));
        assertEquals("0", XSBusiSdk.getUserAmount());
    }

    @Test
    public void withdrawSuccessShowsResultWhoseButtonClosesScreen() {
        allow03();
        WithdrawRedActivity screen = openScreen();
        // While the lock holds back the server's answer, a second tap on withdraw finds a request
        // in progress and only toasts.
        synchronized (server.state) {
            tap(screen, R.id.iv_withdraw);
            tap(screen, R.id.iv_withdraw);
            assertEquals("提现正在进行中，请耐心等待", toast());
        }
        waitFor(() -> shown(screen, R.id.witdrawResultSpan));
        assertEquals("提现申请已提交", toast());
        assertEquals("0.3元", text(screen, R.id.rewardText));
        // After the lock is released, the single submission leaves exactly one record on the
        // server; the result button finishes the activity.
        assertEquals(1, server.state.records.size());
        tap(screen, R.id.rewardOp);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverErrorToastsAndReloadsTiers() {
        allow03();
        WithdrawRedActivity screen = openScreen();
        // Using up tier 0 on the server after the screen loaded makes the withdrawal fail there.
        // The server message is toasted and tiers are reloaded, so selection moves to the 300 tier
        // and no result panel appears.
        server.state.tiers.get(0).put("residue", 0);
        tap(screen, R.id.iv_withdraw);
        waitFor(() -> look(screen, 1) == R.mipmap.ic_nw_select);
        assertEquals("您已领取该福利", toast());
        assertEquals(R.mipmap.ic_nw_over, look(screen, 0));
        assertEquals("300元提现说明：", text(screen, R.id.tv_amount_condition_title));
        assertFalse(shown(screen, R.id.witdrawResultSpan));
    }

    @Test
    public void weChatDialogNeedsPrivacyTickLinksOpenPagesCloseHides() {
        WithdrawRedActivity screen = openScreen();
        tap(screen, R.id.iv_withdraw);
        // Without the privacy tick, login only toasts and keeps the panel open, and UnityNative
        // registration does not start.
        tap(screen, R.id.wxLoginBtn);
        assertEquals("请勾选阅读隐私政策及用户协议后进行微信登录", toast());
        assertTrue(shown(screen, R.id.wxLoginSpan));
        assertFalse(UnityNative.hasRegister());
        TextView links = screen.findViewById(R.id.wxLoginPrivacyText);
        Spanned spanned = (Spanned) links.getText();
        // Each link is found by the index of its four-character label in the spanned text, and the
        // ClickableSpan covering those characters is clicked. The started activity must open the
        // page named in the pair.
        for (String[] link : new String[][]{{"隐私政策", "pprivacy"}, {"用户协议", "pservice"}}) {
            int at = spanned.toString().indexOf(link[0]);
            spanned.getSpans(at, at + 4, ClickableSpan.class)[0].onClick(links);
            assertEquals("http://web.example/app/" + link[1] + ".html", shadowOf(screen).getNextStartedActivity().getDataString());
        }
        tap(screen, R.id.wxLoginClose);
        assertFalse(shown(screen, R.id.wxLoginSpan));
    }

    @Test
    public void recordsPanelShowsServerRecords() {
        // The paid record is added first and the failed one second; the list shows the failed,
        // later-dated record first.
        server.state.records.add(JSON.parseObject("{info:'已到账',date:'2024-01-02 10:20:30',amount:'0.3',msg:'提现成功',status:0}"));
        server.state.records.add(JSON.parseObject("{info:'被拒绝',date:'2024-01-03 11:00:00',amount:'300',msg:'提现失败',status:4}"));
        WithdrawRedActivity screen = openScreen();
        tap(screen, R.id.iv_withdraw_record);
        assertTrue(shown(screen, R.id.withdrawRecordSpan));
        ListView list = screen.findViewById(R.id.recordList);
        waitFor(() -> list.getChildCount() == 2);
        View failed = list.getChildAt(0);
        View paid = list.getChildAt(1);
        // A record's date is split into date and time on two lines, and its amount gets a plus
        // sign and the yuan suffix.
        assertEquals("2024-01-03\n11:00:00", text(failed, R.id.date));
        assertEquals("+300元", text(failed, R.id.amount));
        assertEquals("提现失败", text(failed, R.id.status));
        // Text color follows status: 4 shows as red, 0 as green. Tapping a record toasts its info
        // field.
        assertEquals(Color.parseColor("#AC1E39"), color(failed));
        assertEquals("提现成功", text(paid, R.id.status));
        assertEquals(Color.parseColor("#1EAC20"), color(paid));
        list.performItemClick(paid, 1, 1);
        assertEquals("已到账", toast());
        tap(screen, R.id.withdrawRecordClose);
        assertFalse(shown(screen, R.id.withdrawRecordSpan));
    }

    @Test
    public void backClosesRecordsThenResultThenWeChatThenScreen() {
        allow03();
        WithdrawRedActivity screen = openScreen();
        // Builds all three panels: a successful withdrawal shows the result panel. Clearing
        // WX_BIND makes the next withdraw tap open the WeChat panel, and the records panel then
        // opens on top.
        tap(screen, R.id.iv_withdraw);
        waitFor(() -> shown(screen, R.id.witdrawResultSpan));
        DataCenter.remove("WX_BIND");
        tap(screen, R.id.iv_withdraw);
        tap(screen, R.id.iv_withdraw_record);
        // Each back press must hide only the topmost open panel, in this order, without finishing
        // the screen; the fourth press finishes it.
        for (int id : new int[]{R.id.withdrawRecordSpan, R.id.witdrawResultSpan, R.id.wxLoginSpan}) {
            assertTrue(shown(screen, id));
            back(screen);
            assertFalse(shown(screen, id));
            assertFalse(screen.isFinishing());
        }
        back(screen);
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends a full down-then-up pair, since back handling can act on the key release.
     */
    private static void back(WithdrawRedActivity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
