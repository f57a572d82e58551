/*
 * Replaces FlurryAgent's static methods with a Mockito double for each test and checks that the
 * GameFlurry bridge forwards its arguments unchanged.
 */
package com.synotra.LEGOgame;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.mockito.Mockito.mockStatic;

@RunWith(RobolectricTestRunner.class)
public class GameFlurryTest {

    @Test
    public void logEventReachesFlurry() {
        // Try-with-resources closes the static mock, restoring the real FlurryAgent for other
        // tests.
        try (MockedStatic<FlurryAgent> flurry = mockStatic(FlurryAgent.class)) {
            GameFlurry.Flurry_LogEvent("level_start");
            flurry.verify(() -> FlurryAgent.logEvent("level_start"));
        }
    }

    @Test
    public void logEventParam1SendsAOneEntryMap() {
        try (MockedStatic<FlurryAgent> flurry = mockStatic(FlurryAgent.class)) {
            GameFlurry.Flurry_LogEventParam1("level_end", "level", "3");
            // A single parameter pair must arrive as a one-entry map, e.g. level mapped to 3.
            flurry.verify(() -> FlurryAgent.logEvent("level_end", Collections.singletonMap("level", "3")));
        }
    }
}
