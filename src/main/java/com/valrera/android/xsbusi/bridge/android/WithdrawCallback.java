/*
 * Receives a withdrawal's result, including whether the tiers should be reloaded.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.WithdrawResult;

public interface WithdrawCallback {
    void onWithdrawResult(WithdrawResult result);
}
