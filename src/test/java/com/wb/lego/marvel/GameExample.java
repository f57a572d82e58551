/*
 * Runs as a JUnit test that asserts nothing; its result is the printed lines. Each -D property has
 * a default, so it also runs with none given. The calls follow a fixed order: the purchase flow
 * comes before consumption, and the controller is torn down last so that onDestroy's exit calls
 * run.
 */
package com.wb.lego.marvel;

import android.content.Intent;

import com.synotra.LEGOgame.DownloaderPAD;
import com.synotra.LEGOgame.GameFlurry;
import com.synotra.LEGOgame.GameIAP;
import com.synotra.LEGOgame.GamePlayHaven;
import com.synotra.LEGOgame.util.HelpGPB;
import com.synotra.LEGOgame.util.StatePackAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: launches GameActivity under Robolectric, then makes the calls that the native
 * engine makes, with the values given as -D properties (see the README), and prints the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        String event = System.getProperty("event", "level_start");
        String param = System.getProperty("param", "level");
        String value = System.getProperty("value", "1");
        String placement = System.getProperty("placement", "game_launch");
        // Integer.parseInt throws NumberFormatException on a non-numeric value, and
        // getConsumeTable()[index] throws if the index is beyond the table.
        int index = Integer.parseInt(System.getProperty("index", "0"));

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // Lets work posted during the start finish before the calls below.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("started " + activity.getClass().getName()
                + ", network: " + activity.hasNetworkConnection());

        GameFlurry.Flurry_LogEvent(event);
        GameFlurry.Flurry_LogEventParam1(event, param, value);
        System.out.println("logged event '" + event + "' and '" + event + "' {" + param + "=" + value + "}");

        GamePlayHaven.PlayHaven_ShowPlacement(placement);
        // Robolectric records started activities instead of launching them; null means the
        // placement started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("placement: " + (intent == null ? "nothing started"
                : intent.getComponent().getClassName() + " with placement '" + intent.getStringExtra("placement") + "'"));

        HelpGPB gpb = GameIAP.getHelpGPB();
        System.out.println("inventory query state: " + GameIAP.getQueryState());
        System.out.println("price of product " + index + ": '" + gpb.getPriceOfSku(index) + "'");
        System.out.println("product " + index + " owned: " + gpb.isItemPurchased(index));
        System.out.println("purchase launched: " + gpb.startAsyncPurchaseFlow(index)
                + ", last successful purchase index: " + gpb.getLastSuccessfulPurchaseIndex());
        System.out.println("consumed: " + gpb.cunsumeAsyncPurchase(index)
                + ", consume table entry: " + gpb.getConsumeTable()[index]);

        System.out.println("asset-pack marker '" + DownloaderPAD.mFileIsAllRight + "' exists: "
                + StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(activity));
        // Tearing down through the controller runs onDestroy, which calls each bridge's exit.
        controller.pause().stop().destroy();
    }
}
