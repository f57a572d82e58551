/*
 * Static wrapper that forwards game analytics events to FlurryAgent, either as a bare event name
 * or with a single name/value parameter. The Activity passed to setActivity is used in this class
 * only in debug log messages, and the constructor and init likewise just log. When mforceDebug is
 * true, each call first writes a line to logcat under the Flurry tag.
 */
package com.synotra.LEGOgame;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GameFlurry
{
	private static String TAG = "Flurry";
    private static Activity mActivity = null;
    
	//==============================================================================

	static boolean mforceDebug = false;

	//==============================================================================

	public GameFlurry()
	{
        if (mforceDebug)
        {
            Log.d(TAG, "Create, mActivity="+mActivity);
        }		
	}	

	//==============================================================================

	// static function called with Flurry_ prefix
	
	public static void Flurry_LogEvent(String appDefined) 
	{
        if (mforceDebug)
        {
            Log.d(TAG, "LogEvent " + appDefined);
        }		
        
        FlurryAgent.logEvent(appDefined);
	}

	public static void Flurry_LogEventParam1(String appDefined,String paramName,String paramValue) 
	{
		if (mforceDebug)
		{
			Log.d(TAG, "LogEventParam1 " + appDefined+" "+paramName+" "+paramValue);
		}		
		
        // A fresh map per call holds exactly one entry, so each event carries one parameter, e.g.
        // ("LevelComplete", "level", "3") sends {level=3}.
        Map<String, String> params = new HashMap<String, String>();
        params.put(paramName, paramValue);   
        FlurryAgent.logEvent(appDefined, params);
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
