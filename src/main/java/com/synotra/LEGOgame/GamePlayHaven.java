/*
 * Static bridge that opens PlayHaven full-screen placements on request from the game. Nothing is
 * shown unless setActivity, setAppContext and init have all been called, mDisabled is false and
 * the activity reports a network connection when the request arrives. ShowPlacement builds the
 * placement intent from the application context and starts it through the stored GameActivity.
 * Requests that fail any check are dropped without an error; IAPPurchased performs the check but
 * does nothing with the purchase.
 */
package com.synotra.LEGOgame;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.playhaven.android.view.FullScreen;
import com.wb.lego.marvel.GameActivity;

public class GamePlayHaven
{
	private static String TAG = "PlayHaven";
	
    private static GameActivity mActivity = null;
    private static Context mAppContext = null;
    
    /**
     * Set only by init; together with mDisabled it gates every request through isValid.
     */
    private static boolean mInitialised = false;
    private static boolean mDisabled = false;

	//==============================================================================
    
	static boolean mforceDebug = false;
	
	//==============================================================================

	public GamePlayHaven()
	{
        if (mforceDebug)
        {
            Log.d(TAG, "Create, mActivity="+mActivity);
        }		
	}	

	//==============================================================================
	
	public static boolean isValid()
	{
		// Evaluated per request rather than cached, so losing the network after init blocks
		// placements; short-circuiting ensures hasNetworkConnection is only called once mActivity
		// is non-null.
		return !mDisabled && (mInitialised && mActivity!=null && mAppContext!=null && mActivity.hasNetworkConnection());
	}

	//==============================================================================

	// static function called with PlayHaven_ prefix
	
	public static void PlayHaven_ShowPlacement(String placement)
	{
        if (mforceDebug)
        {
            Log.d(TAG, "ShowPlacement " + placement);
        }	
        
        if ( isValid() )
        {
        	// The intent is created with the application context but started from the activity.
        	Intent intent = FullScreen.createIntent(mAppContext, placement);
        	mActivity.startActivity(intent);
        }
	}
	
	public static void PlayHaven_IAPPurchased(String iapid)
	{
        if (mforceDebug)
        {
            Log.d(TAG, "IAPPurchased " + iapid);
        }	
        
        if ( isValid() )
        {
        }
	}

	//==============================================================================
	
	public static void exit()
	{
	}
	
	public static void init()
	{
        if (mforceDebug)
        {
            Log.d(TAG, "init(), mActivity="+mActivity);
        }
        
        // Only marks the bridge ready; it does not check the activity or context, so calling it
        // before or after the setters works as long as all three happen before a placement is
        // shown.
        mInitialised = true;
	}
	
	public static void setActivity(GameActivity activity)
	{
        mActivity = activity;
        if (mforceDebug)
        {
            Log.d(TAG, "setActivity() = " + mActivity );
        }		
	}
	
	public static void setAppContext(Context context)
	{
        mAppContext = context;
        if (mforceDebug)
        {
            Log.d(TAG, "setAppContext() = " + mAppContext );
        }		
	}

}
