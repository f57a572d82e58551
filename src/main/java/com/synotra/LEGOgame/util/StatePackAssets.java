/*
 * Checks whether a given list of Play Asset Delivery packs is installed, and records success as a
 * marker file in the app's files directory. The static methods point the shared static file field
 * at that marker, then either test whether it exists or delete it and, optionally, every installed
 * pack. An instance first confirms that each requested pack has a location. It then reads a
 * finished pack-state task and creates the marker only when each requested pack reports COMPLETED.
 * getPackStates relies on one of the static methods having set file first.
 */
package com.synotra.LEGOgame.util;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.synotra.LEGOgame.DownloaderPAD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StatePackAssets {

    private static String file_name = DownloaderPAD.mFileIsAllRight;
    private static File file = null;

    private static String TAG = "StatePackAssets";
    private Activity actv = null;
    private List<String> packs_for_download = new ArrayList<>();
    /**
     * Outcome of the last full check. It stays false until one passes and is returned unchanged
     * when the location check fails.
     */
    private boolean all_assets_well_install = false;

    public StatePackAssets(Activity activity, String[] pack_names) {
        actv = activity;
        // Arrays.asList gives a fixed-size list backed by pack_names.
        packs_for_download = Arrays.asList( pack_names );
    }

    private boolean hasAllAssets() {
        AssetPackManager mgr = AssetPackManagerFactory.getInstance(actv.getApplicationContext());
        Map<String, AssetPackLocation> packs = mgr.getPackLocations();
        boolean result = false;
        // An empty location map yields false even if no packs were requested. For example,
        // requesting a and b with a location only for a also yields false.
        if (!packs.isEmpty()) {
            boolean found = true;
            for (String pack_name : packs_for_download) {
                if (!packs.containsKey(pack_name)) {
                    found = false;
                    break;
                }
            }
            result = found;
        }
        return result;
    }

    public static boolean readFromDataInfoAboutAllAssetsWasInstalled(Activity activity) {

        file = new File(activity.getApplicationContext().getFilesDir(), file_name);
        return file.exists();

    }


    /**
     * Returns true when no marker exists. Installed packs are removed only when
     * is_need_clear_assets is set and the marker was absent or was deleted.
     */
    public static boolean removeAllAndAssetFileAboutAllAssetsWasInstalled(Activity activity, boolean is_need_clear_assets) {

        boolean result = true;

        if (readFromDataInfoAboutAllAssetsWasInstalled(activity)) {
            file = new File(activity.getApplicationContext().getFilesDir(), file_name);
            result = file.delete();
        }



        if (is_need_clear_assets && result) {

            AssetPackManager mgr = AssetPackManagerFactory.getInstance(activity.getApplicationContext());
            Map<String, AssetPackLocation> packs = mgr.getPackLocations();

            if (!packs.isEmpty()) {
                for (String pack_name : packs.keySet()) {
                    mgr.removePack(pack_name);
                }
            }
        }

        return result;
    }


    public boolean getPackStates(Task<AssetPackStates> task) {

        if (hasAllAssets()) {
            try {
                AssetPackStates result = task.getResult();

                Map<String, AssetPackState> all = result.packStates();

                if (all != null) {

                    for (String pack_name : packs_for_download) {

                        // Every requested pack must be present and fully installed

                        boolean is_exist_pack = all.containsKey(pack_name);

                        // For a missing pack, get returns null and status() throws, which the
                        // catch below turns into false.
                        AssetPackState pack_state_value = all.get(pack_name);
                        int status = pack_state_value.status();

                        if (is_exist_pack && status == AssetPackStatus.COMPLETED) {

                        } else {
                            all_assets_well_install = false;
                            return false;
                        }
                    }

                } else {
                    all_assets_well_install = false;
                    return false;
                }

            } catch (Exception e) {
                all_assets_well_install = false;
                return false;
            }
            try {
                // Reached only when every requested pack is COMPLETED. If createNewFile throws,
                // the stored flag keeps its previous value.
                file.createNewFile();
                all_assets_well_install = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return all_assets_well_install;
    }
}
