/*
 * Starts GameActivity where Robolectric offers no Play Store and checks each bridge's state
 * afterwards. Flurry records events and PlayHaven is valid. The inventory query has failed and
 * HelpGPB is not ready. No asset-pack marker was written.
 */
package com.wb.lego.marvel;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.synotra.LEGOgame.GameIAP;
import com.synotra.LEGOgame.GamePlayHaven;
import com.synotra.LEGOgame.util.StatePackAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startSetsTheBridgesGoingWhereNoPlayStoreIs() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Idling the main looper lets anything the start posted run before the assertions.
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("start"));
        assertTrue(GamePlayHaven.isValid());
        assertEquals(GameIAP.FnInventoryQueryState.FNINVENTORYQUERYSTATE_COMPLETEFAILED, GameIAP.getQueryState());
        assertFalse(GameIAP.getHelpGPB().isReady());
        assertFalse(StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(activity));
    }
}
