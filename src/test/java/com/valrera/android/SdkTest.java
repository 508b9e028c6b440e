/*
 * An abstract Robolectric base for SDK tests. It runs one server per test class, on the port read
 * from server_url. Before each test, it waits until every config service has stored its config.
 * After each test, it resets the server state and WithdrawServiceV5's expiry flag, and reinstall
 * lets a test rerun the SDK's start from empty preferences.
 */
package com.valrera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.Utils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;

/**
 * The game's side for the tests: the server stand-in runs before the SDK starts (so the SDK's
 * start fetches its configs from it), the game's bridge records each callback and the game's
 * activity is handed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * The simple class names of the awaited services; each must match the config_ key that
     * BaseService writes.
     */
    private static final String[] CONFIG_SERVICES = {"InitConfigService", "LuckDrawServiceV3", "RedPacketService", "WithdrawServiceV5"};
    protected static GameServer server;
    /**
     * Entries take the form "method json", and the list accepts adds from worker threads while a
     * test iterates over it.
     */
    protected final List<String> callbacks = new CopyOnWriteArrayList<>();
    protected Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
        Matcher url = Pattern.compile("server_url\">http://127\\.0\\.0\\.1:(\\d+)/").matcher(strings);
        assertTrue(url.find());
        server = new GameServer(Integer.parseInt(url.group(1))).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        // Zero means there was no earlier click, so isFastClick accepts the first click of each
        // test.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(MediationManger.class, "MEDIA_SUPPORT", -1);
        BridgeHelper.setBridge((method, json) -> callbacks.add(method + " " + json));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AdVideoHelper.mainActivity = new WeakReference<>(game);
        awaitConfigs();
    }

    @After
    public void resetServer() {
        server.state = new GameServer.State();
        // Marks the withdraw config as stale again, so the next awaitConfigs has to see the flag
        // cleared once more.
        WithdrawServiceV5.isExpired = true;
    }

    /**
     * Starts the SDK again as on a new install, after a change of the server's settings.
     */
    protected static void reinstall() {
        // commit writes at once, so the stored configs are gone before ServiceManager.init runs.
        XSBusi.context.getSharedPreferences("xsbusi_data", 0).edit().clear().commit();
        WithdrawServiceV5.isExpired = true;
        ServiceManager.init();
        awaitConfigs();
    }

    private static void awaitConfigs() {
        for (String service : CONFIG_SERVICES) {
            waitFor(() -> DataCenter.getString("config_" + service, null) != null);
        }
        waitFor(() -> !WithdrawServiceV5.isExpired);
    }

    /**
     * Runs the main looper until the condition holds (replies come on worker threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of 10 ms, about 10 s, and each round first runs the queued main-looper
        // tasks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle lets tasks queued by the final reply run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected String lastCallback(String method) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            // Matching "method " with its space keeps a name from matching a longer method name
            // that starts with it; the search goes newest first and returns null when nothing
            // matches.
            if (callbacks.get(i).startsWith(method + " ")) {
                return callbacks.get(i).substring(method.length() + 1);
            }
        }
        return null;
    }
}
