// Stand-in for the uni-app host SDK, which no registry serves: only what LocationModule uses.
package io.dcloud.feature.uniapp.common;

/** A native module that a page's script calls; the host sets both instance fields to the page's instance. */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    /** The host hands the page Activity's permission result to its modules here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
