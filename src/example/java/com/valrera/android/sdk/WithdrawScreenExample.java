/*
 * Drives the SDK under Robolectric as the game would: it starts GameServer, resets the services,
 * registers the bridge and activity, then calls openWithdraw and builds the screen from the intent
 * that call started. It waits on the main looper until the tier list fills, prints the text views
 * and tier rows, and renders the window into a PNG. The server is stopped in the finally block, so
 * it stops even when a step throws.
 */
package com.valrera.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;

import gameserver.GameServer;

/**
 * The start: plays the game's (the Unity host's) part. It runs the server stand-in on this
 * machine, hands in the game's bridge and activity, opens the withdraw screen and prints what it
 * shows once its tiers have loaded, with a PNG of it under target/. Run with `mvn -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithdrawScreenExample {

    @Test
    public void openWithdrawScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // URI.getPort gives -1 when the URL names no port, so server_url must carry one for the
        // SDK and GameServer to meet on the same port.
        GameServer server = new GameServer(URI.create(app.getString(R.string.server_url)).getPort()).start();
        try {
            // The game starts with its server up: the SDK starts again to fetch its configs.
            ServiceManager.init();
            // Every call the SDK makes to the game, such as refresh_account, is printed here.
            BridgeHelper.setBridge((method, json) -> System.out.println("game <- " + method + " " + json));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // XSAdSdk.showAd reads this reference, and the local variable game keeps the activity
            // reachable while the test runs.
            AdVideoHelper.mainActivity = new WeakReference<>(game);

            XSBusiSdk.openWithdraw();
            // Robolectric records the started intent rather than launching it, so the screen is
            // built from that intent here.
            Intent intent = shadowOf(app).getNextStartedActivity();
            WithdrawRedActivity screen = Robolectric.buildActivity(WithdrawRedActivity.class, intent).setup().get();
            RecyclerView tiers = screen.findViewById(R.id.rv_amount_list);
            // Up to 1000 rounds of idling plus 10 ms sleeps, about 10 s, let the load's posted
            // results reach the adapter; the loop ends early once any tier is present, and on
            // timeout an empty list is printed.
            for (int i = 0; i < 1000 && tiers.getAdapter().getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle lets the RecyclerView lay out rows for items that arrived in the last
            // round.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("balance:   " + text(screen, R.id.tv_amount));
            System.out.println("user id:   " + text(screen, R.id.userId));
            // getChildCount counts only the rows laid out on screen, not every item in the
            // adapter.
            for (int i = 0; i < tiers.getChildCount(); i++) {
                System.out.println("tier " + i + ":    " + ((TextView) tiers.getChildAt(i).findViewById(R.id.tv_amount)).getText());
            }
            System.out.println(text(screen, R.id.tv_amount_condition_title));
            System.out.println(text(screen, R.id.tv_amount_condition_info));
            System.out.println("rules:\n" + text(screen, R.id.tv_withdraw_info));

            View root = screen.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this relies on setup() having laid
            // out the window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/withdraw-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
