/*
 * Looks up the key levels from InitConfigService and logs one key_level event with {"level":n}
 * when the given count matches one of them.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a conversion when the red-packet count reaches one of the config's key levels.
 */
public class DeepService {

    public void onKeyLevel(int sucCount) {
        int[] keyLevels = ServiceManager.getService(InitConfigService.class).getKeyLevels();
        // The default config has no levels, so no event fires until the server sends some.
        if (keyLevels == null) {
            return;
        }
        // The loop stops at the first match, so a level listed twice still logs only once.
        for (int level : keyLevels) {
            if (level == sucCount) {
                Map<String, Object> params = new HashMap<>();
                params.put("level", sucCount);
                XSSdk.onEvent("key_level", JSON.toJSONString(params));
                return;
            }
        }
    }
}
