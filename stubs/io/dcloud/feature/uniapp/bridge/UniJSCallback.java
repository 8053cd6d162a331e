// Stand-in for the uni-app host SDK, which no registry serves: only what LocationModule uses.
package io.dcloud.feature.uniapp.bridge;

/** A callback of the page's script. */
public interface UniJSCallback {
    /** Answers the script once; the callback is spent afterwards. */
    void invoke(Object data);

    /** Answers the script and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
