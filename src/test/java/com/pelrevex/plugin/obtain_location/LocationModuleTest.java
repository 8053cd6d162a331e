/*
 * Drives LocationModule through a fresh Host and Callback per test. Each test checks some of its
 * answers to the script, its permission requests, its wake locks, its foreground notification, its
 * permission page and its log file. startAndFeedFix is the shared path: it starts tracking with a
 * 2-second interval, grants permission, feeds a fix at 39.9, 116.4 and returns the answer that
 * follows.
 */
package com.pelrevex.plugin.obtain_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {

    private final Host host = new Host();
    private final Host.Callback callback = new Host.Callback();

    private static JSONObject options(int intervalTime, String notifyTip, String notifyTitle) {
        JSONObject options = new JSONObject();
        options.put("intervalTime", intervalTime);
        options.put("notifyTip", notifyTip);
        options.put("notifyTitle", notifyTitle);
        return options;
    }

    private JSONObject startAndFeedFix() throws InterruptedException {
        host.module.startLocation(options(2000, "正在定位", "定位服务"), callback);
        host.answerPermissions(true);
        return host.feedGps(39.9, 116.4, callback);
    }

    /** A WGS-84 fix near Beijing comes back GCJ-02 converted: within a kilometre of it. */
    private static void assertNearFix(JSONObject answer) {
        assertEquals(true, answer.get("location"));
        JSONObject data = answer.getJSONObject("data");
        // 0.01 degrees is about 1.1 km north-south and about 0.85 km east-west at this latitude.
        assertEquals(39.9, data.getDoubleValue("latitude"), 0.01);
        assertEquals(116.4, data.getDoubleValue("longitude"), 0.01);
        assertEquals("GPS定位结果", data.getString("locationType"));
        assertEquals("gps", data.getString("provider"));
    }

    @Test
    public void startLocationAnswersEachFixAndShowsItsNotification() throws Exception {
        JSONObject answer = startAndFeedFix();

        assertTrue(callback.keptAlive);
        assertNearFix(answer);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent service = shadowOf(host.app).getNextStartedService();
        Notification notification = null;
        // Any Notification among the service's extras is taken, whatever its key. With none,
        // notification stays null and the title check throws NullPointerException.
        for (String key : service.getExtras().keySet()) {
            if (service.getExtras().get(key) instanceof Notification) {
                notification = (Notification) service.getExtras().get(key);
            }
        }
        assertEquals("定位服务", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在定位", notification.extras.getString(Notification.EXTRA_TEXT));
        // A zero app icon would make the match below prove nothing, so it is ruled out first.
        assertNotEquals(0, host.app.getApplicationInfo().icon);
        assertEquals(host.app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void startLocationRejectsEachMissingOption() {
        // Five invalid calls, each answered once and in order. Null and empty options share one
        // message; a zero interval, an empty notifyTip and a null notifyTitle each get their own.
        host.module.startLocation(null, callback);
        host.module.startLocation(new JSONObject(), callback);
        host.module.startLocation(options(0, "正在定位", "定位服务"), callback);
        host.module.startLocation(options(2000, "", "定位服务"), callback);
        host.module.startLocation(options(2000, "正在定位", null), callback);

        String[] messages = {"options参数不能为空", "options参数不能为空", "未避免定位不准确，定位间隔最好设置为30S以上",
                "notifyTip不能为空！", "notifyTitle不能为空！"};
        for (int i = 0; i < messages.length; i++) {
            assertEquals(messages[i], callback.answers.get(i).getString("msg"));
            assertEquals(false, callback.answers.get(i).get("success"));
        }
        // Validation happens before any permission request or wake lock, so neither exists after
        // the rejects.
        assertEquals(null, shadowOf(host.activity).getLastRequestedPermission());
        assertEquals(null, ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void stopLocationStopsTrackingAndReleasesTheWakeLock() throws Exception {
        assertEquals("未开始定位", host.module.stopLocation().getString("msg"));

        startAndFeedFix();
        // The first flow's wake lock is kept, because the second start below may take a new one
        // and the stop must release both.
        PowerManager.WakeLock tracking = ShadowPowerManager.getLatestWakeLock();
        // A second start while tracking, with permission already held, so no answer to a request
        // is needed.
        host.module.startLocation(options(2000, "正在定位", "定位服务"), callback);
        JSONObject stopped = host.module.stopLocation();

        assertEquals(true, stopped.get("success"));
        assertEquals("关闭定位成功", stopped.getString("msg"));
        assertFalse(tracking.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("未开始定位", host.module.stopLocation().getString("msg"));
    }

    @Test
    public void getOnceLocationAnswersOnceWhenPermissionIsHeld() throws Exception {
        // All three permissions are held before the call, so the module must not ask.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);

        host.module.getOnceLocation(null, callback);
        JSONObject answer = host.feedGps(39.9, 116.4, callback);

        assertEquals(null, shadowOf(host.activity).getLastRequestedPermission());
        // A single fix answers once through invoke, not through keep-alive.
        assertFalse(callback.keptAlive);
        assertEquals(1, callback.answers.size());
        assertNearFix(answer);
    }

    @Test
    public void aDeniedPermissionAnswersTheFlowThatAsked() {
        Host.Callback once = new Host.Callback();
        host.module.startLocation(options(2000, "正在定位", "定位服务"), callback);
        // A denial grants nothing, so the next flow asks again.
        host.answerPermissions(false);
        host.module.getOnceLocation(null, once);
        host.answerPermissions(false);

        assertEquals(1, callback.answers.size());
        assertEquals("请开启定位权限", callback.answers.get(0).getString("msg"));
        assertEquals(1, once.answers.size());
        assertEquals("请开启定位权限", once.answers.get(0).getString("msg"));
        // A denied start leaves tracking off and no wake lock taken.
        assertEquals("未开始定位", host.module.stopLocation().getString("msg"));
        assertEquals(null, ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void gotoNativePageOpensThePermissionPageThatReturnsItsResult() {
        host.module.gotoNativePage();

        IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals(RunPermissionActivity.class.getName(), started.intent.getComponent().getClassName());
        // Deny runs first, because a grant records the permissions in the app. A page built after
        // a grant would find them held, request nothing and leave getLastRequestedPermission null.
        for (boolean grant : new boolean[] {false, true}) {
            RunPermissionActivity page = Robolectric.buildActivity(RunPermissionActivity.class, started.intent).setup().get();
            String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
            if (grant) {
                shadowOf(host.app).grantPermissions(asked);
            }
            int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // Three results, one per asked permission; any denial among them gives
            // RESULT_CANCELED.
            page.onRequestPermissionsResult(1000, asked, new int[] {result, result, result});

            assertTrue(page.isFinishing());
            assertEquals(grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        }
    }

    @Test
    public void theLogOfAFlowLandsInTheFolderThatStartLocationSets() throws Exception {
        startAndFeedFix();

        // This is the folder the module gives LogTool; if it differs, readAllBytes throws
        // NoSuchFileException.
        File dir = new File(new File(Environment.getExternalStorageDirectory(), "AppLog"), "uni.UNIA1A07E5");
        String log = new String(Files.readAllBytes(new File(dir, "location.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("定位：完成监听器设置"));
        // Only "39.90" is matched, so the converted latitude's later digits may vary.
        assertTrue(log.contains("定位成功，未执行上传") && log.contains("\"latitude\":39.90"));
    }
}
