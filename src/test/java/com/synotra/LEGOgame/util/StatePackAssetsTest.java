/*
 * Replaces AssetPackManagerFactory.getInstance with a mocked manager and checks StatePackAssets
 * three ways. Through GameActivity's start, a pack that is both located and COMPLETED leads to the
 * marker file, and the next start skips the query. Called directly, an unlocated or unfinished
 * pack or a failed task gives false. Removal deletes the marker and removes packs only when asked.
 */
package com.synotra.LEGOgame.util;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.synotra.LEGOgame.DownloaderPAD;
import com.wb.lego.marvel.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

/**
 * StatePackAssets with an AssetPackManager double that answers as Play's asset delivery would.
 */
@RunWith(RobolectricTestRunner.class)
public class StatePackAssetsTest {

    private final AssetPackManager manager = mock(AssetPackManager.class);
    private MockedStatic<AssetPackManagerFactory> factory;

    @Before
    public void useManagerDouble() {
        factory = mockStatic(AssetPackManagerFactory.class);
        // any() matches every context, so each caller of getInstance in the app receives this
        // manager.
        factory.when(() -> AssetPackManagerFactory.getInstance(any())).thenReturn(manager);
    }

    @After
    public void closeDouble() {
        factory.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startRecordsThatAllPacksAreInstalled() {
        located("game_assets");
        AssetPackStates states = states("game_assets", AssetPackStatus.COMPLETED);
        // A Task double that calls its listener at once, inside addOnCompleteListener, so
        // DownloaderPAD's callback completes during onCreate.
        Task<AssetPackStates> task = mock(Task.class);
        when(task.isSuccessful()).thenReturn(true);
        when(task.getResult()).thenReturn(states);
        when(task.addOnCompleteListener(any())).thenAnswer(call -> {
            call.<OnCompleteListener<AssetPackStates>>getArgument(0).onComplete(task);
            return task;
        });
        when(manager.getPackStates(any())).thenReturn(task);

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(activity));

        // With the marker present the next start skips the check.
        Robolectric.buildActivity(GameActivity.class).setup();
        // times(1) spans both starts, so the second start issued no query.
        verify(manager, times(1)).getPackStates(any());
    }

    @Test
    public void missingOrUnfinishedPacksGiveFalse() {
        // get() without setup() runs no onCreate, so only the direct calls below reach the
        // manager.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(activity);
        String[] asked = {"a", "b"};
        AssetPackStates states = states("a", AssetPackStatus.COMPLETED, "b", AssetPackStatus.DOWNLOADING);

        located("a");
        // b has no location, so the answer is false.
        assertFalse(new StatePackAssets(activity, asked).getPackStates(Tasks.forResult(states)));
        located("a", "b");
        // Both are located now, but b's DOWNLOADING status still gives false.
        assertFalse(new StatePackAssets(activity, asked).getPackStates(Tasks.forResult(states)));
        // A failed task gives false rather than throwing.
        assertFalse(new StatePackAssets(activity, asked).getPackStates(Tasks.forException(new Exception("no store"))));
        // None of the false answers wrote the marker.
        assertFalse(StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(activity));
    }

    @Test
    public void removeDeletesTheMarkerAndOnlyWhenAskedThePacks() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        // The marker is the file with this name in the app's files directory; creating it by hand
        // is enough for the read to return true.
        File marker = new File(activity.getFilesDir(), DownloaderPAD.mFileIsAllRight);
        located("a", "b");

        assertTrue(marker.createNewFile());
        assertTrue(StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(activity));
        // With false only the marker goes, and never() confirms no pack was removed; the call
        // still returns true.
        assertTrue(StatePackAssets.removeAllAndAssetFileAboutAllAssetsWasInstalled(activity, false));
        assertFalse(StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(activity));
        verify(manager, never()).removePack(any());

        assertTrue(marker.createNewFile());
        // With true the packs a and b, both located, are removed through the manager as well.
        assertTrue(StatePackAssets.removeAllAndAssetFileAboutAllAssetsWasInstalled(activity, true));
        assertFalse(marker.exists());
        verify(manager).removePack("a");
        verify(manager).removePack("b");
    }

    private void located(String... packs) {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        // Packs left out get no entry in the location map.
        for (String pack : packs)
            locations.put(pack, mock(AssetPackLocation.class));
        when(manager.getPackLocations()).thenReturn(locations);
    }

    /**
     * Takes alternating names and AssetPackStatus ints, e.g. ("a", COMPLETED, "b", DOWNLOADING),
     * and wraps them as mocked states keyed by name; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static AssetPackStates states(Object... packAndStatus) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (int i = 0; i < packAndStatus.length; i += 2) {
            AssetPackState state = mock(AssetPackState.class);
            // The cast needs an Integer in each odd position; swapped arguments throw
            // ClassCastException.
            when(state.status()).thenReturn((Integer) packAndStatus[i + 1]);
            states.put((String) packAndStatus[i], state);
        }
        AssetPackStates result = mock(AssetPackStates.class);
        when(result.packStates()).thenReturn(states);
        return result;
    }
}
