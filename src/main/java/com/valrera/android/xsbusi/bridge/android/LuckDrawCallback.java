/*
 * Receives the outcome of a lucky draw, whether it succeeded or failed.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;

public interface LuckDrawCallback {
    void onLuckDrawResult(LuckDrawResult result);
}
