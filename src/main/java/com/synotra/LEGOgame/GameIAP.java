/*
 * Holds the activity, the single HelpGPB and the last inventory query state in static fields, so
 * the native engine can reach them without an instance. The order of calls matters: the
 * constructor registers the instance with HelpGPB, setActivity must come before init because init
 * reads the activity's iap_skus array, and init creates HelpGPB and connects it. HelpGPB reports
 * progress through setQueryState; until it does, getQueryState returns null.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

import com.synotra.LEGOgame.util.HelpGPB;
import com.wb.lego.marvel.R;

/**
 * Static bridge to in-app purchases: it creates the one HelpGPB and keeps the inventory query
 * state that HelpGPB reports, for the native engine to read.
 */
public class GameIAP
{
	private static String TAG = "IAP";
    private static Activity mActivity = null;
    private static HelpGPB mHelpGPB = null;
    private static FnInventoryQueryState mQueryState = null;

	//==============================================================================

	static boolean mforceDebug = false;

	//==============================================================================

	public enum FnInventoryQueryState
	{
		FNINVENTORYQUERYSTATE_QUERYING,
		FNINVENTORYQUERYSTATE_COMPLETESUCCESS,
		FNINVENTORYQUERYSTATE_COMPLETEFAILED
	}

	//==============================================================================

	public GameIAP()
	{
        if (mforceDebug)
        {
            Log.d(TAG, "Create, mActivity="+mActivity);
        }
        HelpGPB.setInstanseGameIAPtoHelpGPB(this);
	}

	//==============================================================================

	public static void setQueryState(FnInventoryQueryState state)
	{
        if (mforceDebug)
        {
            Log.d(TAG, "setQueryState() = " + state);
        }
        // Overwritten on every report, so readers see only the latest state.
        mQueryState = state;
	}

	public static FnInventoryQueryState getQueryState()
	{
		return mQueryState;
	}

	public static HelpGPB getHelpGPB()
	{
		return mHelpGPB;
	}

	//==============================================================================

	public static void exit()
	{
		// Guards against exit before init, when no HelpGPB exists.
		if (mHelpGPB != null)
		{
			mHelpGPB.close();
		}
	}

	public static void init()
	{
        if (mforceDebug)
        {
            Log.d(TAG, "init(), mActivity="+mActivity);
        }
        // Throws NullPointerException if setActivity has not run yet.
        mHelpGPB = new HelpGPB(mActivity.getResources().getStringArray(R.array.iap_skus));
        mHelpGPB.connect(mActivity);
	}

	public static void setActivity(Activity activity)
	{
        mActivity = activity;
        if (mforceDebug)
        {
            Log.d(TAG, "setActivity() = " + mActivity );
        }
	}

}
