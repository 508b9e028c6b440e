/*
 * Stores the balance string in the preferences and reads it back as a float. Every update of the
 * balance also checks two thresholds against WithdrawServiceV5.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The user's red-packet balance, as the server last gave it.
 */
public class GameDataService {
    private static final String KEY_AMOUNT = "RED_AMOUNT";

    public float getAmount() {
        return Utils.getFloatValue(getAmountString());
    }

    public String getAmountString() {
        // This defaults to "0", and an unparsable stored string reads as 0 through Utils.
        return DataCenter.getString(KEY_AMOUNT, "0");
    }

    public void updateRedAmount(String balance) {
        // Example: "295.5" triggers only report290, while "300" triggers both, on every update
        // that reaches them.
        DataCenter.putString(KEY_AMOUNT, balance);
        float amount = getAmount();
        WithdrawServiceV5 withdrawService = ServiceManager.getService(WithdrawServiceV5.class);
        if (amount >= 290) {
            withdrawService.report290();
        }
        if (amount >= 300) {
            withdrawService.report300();
        }
    }

    public void onWithdraw(String balance) {
        updateRedAmount(balance);
    }
}
