/*
 * Stand-in for the PlayHaven SDK's full-screen content view, which no registry serves: an empty
 * activity whose intent carries the placement. It shows no content and reaches no server.
 */
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FullScreen extends Activity {

    public static Intent createIntent(Context context, String placement) {
        return new Intent(context, FullScreen.class).putExtra("placement", placement);
    }
}
