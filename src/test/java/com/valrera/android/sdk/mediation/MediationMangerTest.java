/*
 * Tests MediationManger, which chooses between the TopOn (com.anythink) and GroMore
 * (com.bytedance.msdk) ad SDKs by a mediation flag taken from the server. The tests cover splash
 * and video ads, preloading, the user label from GroMore extra info, and ad-id lookup by channel.
 * Every callback is recorded as a string in events so a whole sequence can be compared at once.
 * Static maps, fields and extra info changed by a test are reset in finally blocks, so other tests
 * see the defaults.
 */
package com.valrera.android.sdk.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.valrera.android.SdkTest;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.xsbusi.XSAdSdk;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MediationMangerTest extends SdkTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Each splash callback records whether its info objects were non-null, which tells the TopOn
     * path (true) from the GroMore path (false).
     */
    private final ATSplashAdListener splash = new ATSplashAdListener() {
        public void onAdLoaded(boolean isTimeout) {
            events.add("loaded " + isTimeout);
        }

        public void onAdLoadTimeout() {
            events.add("timeout");
        }

        public void onNoAdError(AdError adError) {
            events.add("noAd");
        }

        public void onAdShow(ATAdInfo info) {
            events.add("show " + (info != null));
        }

        public void onAdClick(ATAdInfo info) {
            events.add("click " + (info != null));
        }

        public void onAdDismiss(ATAdInfo info, ATSplashAdExtraInfo extra) {
            events.add("dismiss " + (info != null) + " " + (extra != null));
        }
    };
    private final XSAdSdk.VideoRewardCallback video = new XSAdSdk.VideoRewardCallback() {
        public void onAdError() {
            events.add("error");
        }

        public void onAdPlay() {
            events.add("play");
        }

        public void onAdOver() {
            events.add("over");
        }

        public void onAdCD() {
            events.add("cd");
        }
    };

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Shows a splash ad, taps it and lets it time out; returns the container's text on show. */
    private String showSplash(FrameLayout container) {
        MediationManger.showSplashAd(game, container, splash);
        // Runs posted work so the splash view is added before its text is read.
        idle(0);
        String shown = ((TextView) container.getChildAt(0)).getText().toString();
        container.getChildAt(0).performClick();
        // 3000 ms lets the splash dismiss itself, which must empty the container.
        idle(3000);
        assertEquals(0, container.getChildCount());
        return shown;
    }

    @Test
    public void mediationFollowsServerAndKeepsFirstAnswer() {
        // The flag is read from the server only once: after reinstall with 1 it is 1, and a later
        // reinstall with 0 still gives 1.
        server.state.mediation = 1;
        reinstall();
        assertEquals(1, MediationManger.getMediationSupport());
        server.state.mediation = 0;
        reinstall();
        assertEquals(1, MediationManger.getMediationSupport());
    }

    @Test
    public void toponSplashMapsEvents() {
        assertEquals("广告", showSplash(new FrameLayout(game)));
        assertEquals(Arrays.asList("loaded false", "show true", "click true", "dismiss true true"), events);
        // After a splash is loaded directly with ATSplashAd, the next showSplashAd shows it at
        // once, with no load callback.
        new ATSplashAd(game, "YOUR_TOPON_SPLASH_PLACEMENT_ID", splash).loadAd();
        idle(0);
        events.clear();
        FrameLayout container = new FrameLayout(game);
        MediationManger.showSplashAd(game, container, splash);
        assertEquals(1, container.getChildCount());
        assertEquals(Arrays.asList("show true"), events);
    }

    @Test
    public void gromoreSplashMapsEvents() {
        server.state.mediation = 1;
        reinstall();
        assertEquals("广告", showSplash(new FrameLayout(game)));
        assertEquals(Arrays.asList("loaded false", "show false", "click false", "dismiss false false"), events);
    }

    @Test
    public void preloadedSlotsOfEachSdkPlayAndEnd() {
        Object[][] managers = {
                {ATADRewardManager.getInstance(), ATADRewardManager2.getInstance(), ATADFullManager.getInstance(), ATADInterstitialManager.getInstance()},
                {GMADRewardManager.getInstance(), GMADRewardManager2.getInstance(), GMADFullManager.getInstance(), GMADInterstitialManager.getInstance()}};
        for (int sdk = 0; sdk < 2; sdk++) {
            // For sdk 0 (TopOn) and then 1 (GroMore), MEDIA_SUPPORT is forced. The cached ads of
            // the two reward managers and the full-screen manager are cleared, so adPreLoad has to
            // load them again.
            ReflectionHelpers.setStaticField(MediationManger.class, "MEDIA_SUPPORT", sdk);
            for (int i = 0; i < 3; i++) {
                ReflectionHelpers.setField(managers[sdk][i], sdk == 0 ? "slot" : "rewardAd", null);
            }
            MediationManger.adPreLoad(game);
            idle(0);
            // Checks that the four getters return that SDK's managers in order: reward 1, reward
            // 2, full-screen and interstitial.
            assertArrayEquals(managers[sdk], new Object[]{MediationManger.getReward1Instance(), MediationManger.getReward2Instance(),
                    MediationManger.getFullInstance(), MediationManger.getInterInstance()});
            for (int i = 0; i < 3; i++) {
                events.clear();
                ((IAdVideoService) managers[sdk][i]).showAd(game, new AdData(), video);
                assertEquals(Arrays.asList("play"), events);
                idle(16000);
                assertEquals(Arrays.asList("play", "over"), events);
            }
        }
    }

    @Test
    public void failedVideoLoadReportsError() {
        // Overriding the reward id for the current channel and clearing the TopOn slot makes
        // showAd report only an error; the override is removed afterwards.
        ATAdID.hashMapReward.put(ChannelTools.getChannel(), "");
        try {
            ReflectionHelpers.setField(ATADRewardManager.getInstance(), "slot", null);
            XSAdSdk.showAd(new AdData(), video);
            idle(0);
            assertEquals(Arrays.asList("error"), events);
        } finally {
            ATAdID.hashMapReward.clear();
        }
    }

    @Test
    public void userFlagReadsLabelFromGromoreExtraInfo() {
        Map<String, Object> extra = GMMediationAdSdk.getGMSDKExtraInfo();
        try {
            assertNull(MediationManger.getUserFlag());
            // Each of these three gm_usb values yields null, as does an absent key; only a JSON
            // object with rewardVideo.label_name gives a label.
            for (String usb : new String[]{"", "not json", "{\"fullVideo\":{\"label_name\":\"a\"}}"}) {
                extra.put("gm_usb", usb);
                assertNull(MediationManger.getUserFlag());
            }
            extra.put("gm_usb", "{\"rewardVideo\":{\"label_name\":\"vip\"}}");
            assertEquals("vip", MediationManger.getUserFlag());
        } finally {
            extra.clear();
        }
    }

    @Test
    public void adIdsFollowChannelOverrides() {
        String[] types = {ATAdID.FULL_VIDEO, ATAdID.REWARD_VIDEO, ATAdID.INTERSTITIAL, ATAdID.NATIVE_AD, ATAdID.BANNER_AD};
        // These ids are the expected defaults per type, matched by position in types and maps.
        String[] ids = {"b63884b9112655", "b63884b90006ec", "b63884b918054c", "b6221b270ef682", "b6221b271eda6d"};
        List<Map<String, String>> maps = Arrays.asList(ATAdID.hashMapFull, ATAdID.hashMapReward, ATAdID.hashMapInter, ATAdID.hashMapNative, ATAdID.hashMapBanner);
        try {
            for (int i = 0; i < types.length; i++) {
                // An override for a different channel must not change the lookup, and an unknown
                // type such as splash gives null.
                maps.get(i).put("other", "x");
            }
            for (int i = 0; i < types.length; i++) {
                assertEquals(ids[i], ATAdID.getAdID(types[i]));
            }
            assertNull(ATAdID.getAdID("splash"));
            for (int i = 0; i < types.length; i++) {
                // Once the current channel has an entry, getAdID returns that entry for its type
                // instead of the default.
                maps.get(i).put(ChannelTools.getChannel(), types[i]);
            }
            for (int i = 0; i < types.length; i++) {
                assertEquals(types[i], ATAdID.getAdID(types[i]));
            }
        } finally {
            maps.forEach(Map::clear);
        }
    }
}
