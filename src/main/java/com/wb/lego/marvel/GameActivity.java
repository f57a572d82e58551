/*
 * Starts the analytics, PlayHaven and purchase bridges in onCreate, each by constructing it,
 * giving it this activity and calling init. It checks the asset packs only while the installed
 * marker is absent. onDestroy shuts the bridges down before the activity goes.
 */
package com.wb.lego.marvel;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.synotra.LEGOgame.DownloaderPAD;
import com.synotra.LEGOgame.GameFlurry;
import com.synotra.LEGOgame.GameIAP;
import com.synotra.LEGOgame.GamePlayHaven;
import com.synotra.LEGOgame.util.StatePackAssets;

/**
 * The game's launcher activity: it sets the Java bridges going, which the native engine then calls.
 */
public class GameActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));

		new GameFlurry();
		GameFlurry.setActivity(this);
		GameFlurry.init();

		new GamePlayHaven();
		GamePlayHaven.setActivity(this);
		GamePlayHaven.setAppContext(getApplicationContext());
		GamePlayHaven.init();

		new GameIAP();
		GameIAP.setActivity(this);
		GameIAP.init();

		// Reading the marker skips the asynchronous pack query on every start after one that found
		// all packs installed, as StatePackAssetsTest checks.
		if (!StatePackAssets.readFromDataInfoAboutAllAssetsWasInstalled(this))
		{
			DownloaderPAD.checkAssetPacks(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		GameFlurry.exit();
		GamePlayHaven.exit();
		GameIAP.exit();
		super.onDestroy();
	}

	public boolean hasNetworkConnection()
	{
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}
}
