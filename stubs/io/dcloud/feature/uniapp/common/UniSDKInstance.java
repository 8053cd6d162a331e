// Stand-in for the uni-app host SDK, which no registry serves: only what LocationModule uses.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** The page instance that hosts a module. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The page's Activity. */
    public Context getContext() {
        return context;
    }
}
