/*
 * Checks the texts that ForecastToast and RewardToast put in their toasts, and the lifecycle of
 * the RewardPopup2 overlay. The balance set through GameDataService.updateRedAmount and the
 * RedPacketService success count shape the texts. Once AdVideoHelper.mainActivity is cleared, the
 * popup and both toasts must show nothing at all.
 */
package com.valrera.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.SdkTest;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RewardToastsTest extends SdkTest {

    /**
     * Reads the text of the TextView with this id inside the custom view of the most recent
     * Robolectric toast; it throws if no toast was shown.
     */
    private static String toast(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void forecastToastTextPerKind() {
        ServiceManager.getService(GameDataService.class).updateRedAmount("0.1");
        // Each entry is the kind digit, then the first tip, a "|" and the second tip; with a 0.1
        // balance, kind 6 reads 0.3 - 0.1 = 0.2 and kind 4 reads 300 - 0.1 = 299.9.
        String[] expected = {"1打款申请已提交|即可微信提现300元", "2请再次核对收款信息 |收款账户：微信未登录",
                "3距离提现更近一步|打款渠道：微信零钱", "5今日再答对80题|即可微信提现300元",
                "6再赚0.2元|可提现0.3元", "4再赚299.9元|可提现300元"};
        for (String text : expected) {
            // Subtracting '0' turns the leading digit character into the kind number, e.g. '5'
            // becomes 5.
            ForecastToast.showRewardToast(text.charAt(0) - '0');
            // The two tip views are rebuilt into the entry's own shape, so one comparison checks
            // both lines at once.
            assertEquals(text, text.charAt(0) + toast(R.id.rewardTip1) + "|" + toast(R.id.rewardTip2));
        }
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            public void onWxBindSuccess() {
            }

            public void onWxBindError(String msg) {
            }
        });
        // Binding completes asynchronously, so kind 2 is shown again only after isWXBind turns
        // true; it then names the bound account instead of the not-logged-in text.
        waitFor(XSBusiSdk::isWXBind);
        ForecastToast.showRewardToast(2);
        assertEquals("收款账户：微信测试用户", toast(R.id.rewardTip2));
    }

    @Test
    public void rewardToastTexts() {
        RewardToast.showRewardToast(7);
        assertEquals("预估再领7个红包\n可微信提现", toast(R.id.rewardTip));
        // A 299.5 balance leaves 300 - 299.5 = 0.50, printed with two decimals, unlike the
        // forecast toast's 0.2.
        ServiceManager.getService(GameDataService.class).updateRedAmount("299.5");
        RewardToast.showRewardToast(false);
        assertEquals("再赚0.50元\n可提现300元", toast(R.id.rewardTip));
        RewardToast.showRewardToast(true);
        assertEquals("本次视频观看完\n可获得翻倍奖励", toast(R.id.rewardTip));
        // With 10 successes recorded, the video toast switches from the double-reward text to the
        // 0.3 withdrawal text.
        ServiceManager.getService(RedPacketService.class).setSUCCCount(10);
        RewardToast.showRewardToast(true);
        assertEquals("本次视频观看完\n即可提现0.3元", toast(R.id.rewardTip));
    }

    @Test
    public void rewardPopupShowsAmountThenFadesAndRemovesItself() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The popup must be the first child of the content view, so content has to be empty
        // beforehand.
        RewardPopup2.showRewardPopup(1, 0.3f);
        View popup = content.getChildAt(0);
        assertEquals("+0.3 元", ((TextView) popup.findViewById(R.id.double_reward_tv)).getText().toString());
        // At 1450 ms the popup is still fully opaque; 300 ms later (1750 ms in all) it has faded
        // and removed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1450));
        assertEquals(1f, popup.getAlpha(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, content.getChildCount());

        // With no main activity, every show call must return without adding a view or a toast.
        AdVideoHelper.mainActivity = null;
        RewardPopup2.showRewardPopup(1, 0.3f);
        ForecastToast.showRewardToast(1);
        RewardToast.showRewardToast(1);
        RewardToast.showRewardToast(true);
        assertEquals(0, content.getChildCount());
        assertNull(ShadowToast.getLatestToast());
    }
}
