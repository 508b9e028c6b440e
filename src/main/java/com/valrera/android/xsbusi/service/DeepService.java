package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSSdk;

/**
 * Reports a conversion when the red-packet count reaches one of the config's key levels.
 */
public class DeepService {

    public void onKeyLevel(int sucCount) {
        int[] keyLevels = ServiceManager.getService(InitConfigService.class).getKeyLevels();
        if (keyLevels == null) {
            return;
        }
        for (int level : keyLevels) {
            if (level == sucCount) {
                XSSdk.onEvent("key_level", "{\"level\":" + sucCount + "}");
                return;
            }
        }
    }
}
