/*
 * Reads the application's icon resource id from its ApplicationInfo; 0 when the app declares no
 * icon.
 */
package com.pelrevex.plugin.obtain_location;

import android.content.Context;

public class AndroidHelper {

    /** The icon resource of the application that the context belongs to. */
    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
