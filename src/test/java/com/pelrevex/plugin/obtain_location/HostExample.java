/*
 * Runs the module's script calls in sequence on one Host and prints the results instead of
 * asserting them. Tracking runs first, with a 30-second interval and notification texts; it is
 * granted, fed one Beijing fix, then stopped. A single fix follows, and last the permission page,
 * printed as the activity and request code it was started with.
 */
package com.pelrevex.plugin.obtain_location;

import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The example (mvn -q test -Dtest=HostExample): Host plays the uni-app app, the device and the
 * user; this plays the page's script, and prints what the module hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();

        Host.Callback tracking = new Host.Callback();
        JSONObject options = new JSONObject();
        options.put("intervalTime", 30000);
        options.put("notifyTip", "正在后台定位");
        options.put("notifyTitle", "定位服务");
        host.module.startLocation(options, tracking);
        host.answerPermissions(true);
        host.feedGps(39.9087, 116.3975, tracking);
        for (JSONObject answer : tracking.answers) {
            System.out.println("startLocation: " + answer);
        }
        System.out.println("stopLocation: " + host.module.stopLocation());

        Host.Callback once = new Host.Callback();
        // No permission answer is given here: the grant during tracking is already recorded in the
        // app, so the module locates without asking.
        host.module.getOnceLocation(new JSONObject(), once);
        host.feedGps(39.9087, 116.3975, once);
        System.out.println("getOnceLocation: " + once.last());

        host.module.gotoNativePage();
        IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        System.out.println("gotoNativePage: started " + started.intent.getComponent().getClassName()
                + " for result, request code " + started.requestCode);
    }
}
