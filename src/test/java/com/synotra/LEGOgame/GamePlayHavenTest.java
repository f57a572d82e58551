/*
 * Checks the PlayHaven bridge end to end. A placement shown before init starts nothing. One shown
 * after a full GameActivity start opens FullScreen with the placement extra. A purchase report
 * opens nothing, and with no active network placements stop.
 */
package com.synotra.LEGOgame;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.playhaven.android.view.FullScreen;
import com.wb.lego.marvel.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamePlayHavenTest {

    // One method: init() can't be undone, and each test class runs in a fresh JVM (see the pom).
    @Test
    public void placementStartsFullScreenOnlyAfterInitAndWithANetwork() {
        // get() without setup() skips onCreate, so the bridges are not initialised yet.
        GameActivity idle = Robolectric.buildActivity(GameActivity.class).get();
        GamePlayHaven.setActivity(idle);
        GamePlayHaven.setAppContext(idle.getApplicationContext());
        GamePlayHaven.PlayHaven_ShowPlacement("p1");
        assertNull(shadowOf(idle).getNextStartedActivity());

        // setup() runs onCreate, which hands this newer activity to GamePlayHaven and calls its
        // init.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GamePlayHaven.PlayHaven_ShowPlacement("p1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("p1", intent.getStringExtra("placement"));

        GamePlayHaven.PlayHaven_IAPPurchased("sku_1");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Setting the active network to null leaves the next placement with no network, and
        // nothing is started.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GamePlayHaven.PlayHaven_ShowPlacement("p2");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
