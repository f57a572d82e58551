/*
 * Asks Play Asset Delivery for the states of the packs named in the asset_packs resource array and
 * passes the answer to StatePackAssets, which decides whether all are installed and records it.
 * The query is asynchronous: checkAssetPacks returns at once, and the listener runs when the task
 * completes, so its result is only logged, never returned.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.synotra.LEGOgame.util.StatePackAssets;
import com.wb.lego.marvel.R;

import java.util.Arrays;

/**
 * Checks at start that the Play Asset Delivery packs are installed; StatePackAssets writes the
 * marker file named here once they all are.
 */
public class DownloaderPAD
{
	private static String TAG = "DownloaderPAD";

	public static String mFileIsAllRight = "all_asset_packs_installed";

	public static void checkAssetPacks(final Activity activity)
	{
		final String[] names = activity.getResources().getStringArray(R.array.asset_packs);
		AssetPackManagerFactory.getInstance(activity.getApplicationContext())
				.getPackStates(Arrays.asList(names))
				.addOnCompleteListener(new OnCompleteListener<AssetPackStates>()
				{
					@Override
					public void onComplete(Task<AssetPackStates> task)
					{
						// StatePackAssets reads the answer as a Task of play-services-tasks.
						TaskCompletionSource<AssetPackStates> source = new TaskCompletionSource<>();
						// A failed query is passed on as the task's exception, not dropped;
						// StatePackAssets then answers false.
						if (task.isSuccessful())
							source.setResult(task.getResult());
						else
							source.setException(task.getException());

						boolean installed = new StatePackAssets(activity, names).getPackStates(source.getTask());
						Log.d(TAG, "all asset packs installed: " + installed);
					}
				});
	}
}
