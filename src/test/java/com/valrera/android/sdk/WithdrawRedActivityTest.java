package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.SdkTest;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WithdrawRedActivityTest extends SdkTest {

    /** The screen as the SDK opens it, run until its tiers have loaded. */
    private WithdrawRedActivity openScreen() {
        XSBusiSdk.openWithdraw();
        WithdrawRedActivity screen = Robolectric.buildActivity(WithdrawRedActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView tiers = screen.findViewById(R.id.rv_amount_list);
        waitFor(() -> tiers.getChildCount() > 0);
        return screen;
    }

    private static String text(WithdrawRedActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
}
