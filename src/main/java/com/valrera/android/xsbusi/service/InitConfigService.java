/*
 * Fetches base/init/config with the install's channel through BaseService and exposes each field
 * of its data. Every getter goes through data(), which falls back to an all-default Data while
 * there is no config or no data.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.InitConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's settings for this install and channel; plain defaults until they arrive.
 */
public class InitConfigService extends BaseService<InitConfig> {
    /**
     * All its fields are zero, false or null, so the lists and keyLevels read as null until the
     * server answers.
     */
    private static final InitConfig.Data DEFAULT = new InitConfig.Data();

    @Override
    protected String getRequestAction() {
        // isUpdateBlocked is not overridden, so one failed request leaves the stored copy or the
        // defaults in use.
        return "base/init/config";
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", ChannelTools.getChannel());
        return params;
    }

    private InitConfig.Data data() {
        // This is checked on every call, so the getters switch to server values as soon as config
        // is set.
        return config == null || config.data == null ? DEFAULT : config.data;
    }

    public int getMediation() {
        return data().mediation;
    }

    public int getWithdrawSecondLimit() {
        return data().withdrawSecondLimit;
    }

    public List<CombineRule> getCombineRules() {
        return data().combineRules;
    }

    public List<AdRule> getForceCfgs() {
        return data().forceCfgs;
    }

    public int getFullVideo() {
        return data().fullVideo;
    }

    public int getWithdrawMode() {
        return data().withdrawMode;
    }

    public int getWithdraw3Limit() {
        return data().withdraw3Limit;
    }

    public boolean isCoopChannel() {
        return data().coopChannel;
    }

    public boolean hasAttr() {
        return data().attr;
    }

    public boolean hasRealAttr() {
        return data().realAttr;
    }

    public int[] getKeyLevels() {
        return data().keyLevels;
    }
}
