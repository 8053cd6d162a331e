/*
 * Builds one test world per instance: the Robolectric application, a started HostActivity, and a
 * fresh LocationModule bound to a page instance on that activity, with AMap consent given and GPS
 * enabled. Tests call the module directly. They then use answerPermissions to play the user, and
 * feedGps or awaitAnswer to run the main looper until the module's callback settles. Callback
 * records every answer for the assertions.
 */
package com.pelrevex.plugin.obtain_location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.HostActivity;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Plays, under Robolectric, the parts around the module: the uni-app host (its page Activity, the
 * module's instance, the user's privacy consent for AMap), the device (its GPS) and the user (the
 * answer to a permission request, which the host hands to the module).
 */
class Host {

    final Application app = RuntimeEnvironment.getApplication();
    final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    final LocationModule module = new LocationModule();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);

    Host() {
        UniSDKInstance instance = new UniSDKInstance(activity);
        // The module may read either field, so both get the same page instance.
        module.mUniSDKInstance = instance;
        module.mWXSDKInstance = instance;
        // AMap's location client requires the privacy notice and consent to be recorded before one
        // is created, so these run before the module makes its client.
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The user answers the page's last permission request, and the host hands the answer to the module. */
    void answerPermissions(boolean grant) {
        // This is null if the activity has made no request yet, and the next line then throws
        // NullPointerException, so call this only after a flow has asked.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // The array starts as zeros, and PERMISSION_GRANTED is 0, so a grant leaves it as is and
        // records the permissions in the app, where later checks see them. A denial fills it with
        // -1 and records nothing.
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The device reports a GPS fix (8 satellites) once a second until the callback answers. */
    JSONObject feedGps(double latitude, double longitude, Callback callback) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(50);
        fix.setAccuracy(5);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        return awaitAnswer(callback, fix);
    }

    /**
     * Lets a second pass at a time, reporting the fix if the device has one, until the callback's
     * last answer is other than AMap's error 13, which it gives while it has no fix yet; at most a
     * minute.
     */
    JSONObject awaitAnswer(Callback callback, Location fix) throws InterruptedException {
        // Each round stamps the fix with the current clocks, delivers a copy of it and advances
        // the main looper one virtual second. After 60 rounds the last answer is returned even if
        // it is still null or error 13.
        for (int i = 0; i < 60 && (callback.last() == null || callback.last().getString("data").startsWith("定位失败，错误[13]")); i++) {
            if (fix != null) {
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(new Location(fix));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        return callback.last();
    }

    /** A callback of the page's script: keeps each answer, and whether it kept itself alive. */
    static class Callback implements UniJSCallback {
        final List<JSONObject> answers = new ArrayList<>();
        /**
         * This is set by any invokeAndKeepAlive and never cleared, so it shows whether any answer
         * kept the callback.
         */
        boolean keptAlive;

        JSONObject last() {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }

        @Override
        public void invoke(Object data) {
            answers.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) data);
            keptAlive = true;
        }
    }
}
