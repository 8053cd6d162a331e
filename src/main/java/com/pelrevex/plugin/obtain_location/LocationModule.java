/*
 * Exposes device location to a uni-app script in two ways: continuous tracking and a single fix.
 * startLocation checks the options and stores the callback, then either starts tracking at once or
 * asks for permissions; onRequestPermissionsResult picks up again by request code and calls
 * initLocationLatest or initLocationOnce. Tracking builds a client with a foreground notification,
 * holds a partial wake lock and sends each fix through invokeAndKeepAlive until stopLocation
 * destroys the client and releases the lock. The single-fix path reuses one client and clears its
 * callback after the first report. The start flag blocks a second start and decides what
 * stopLocation does.
 */
package com.pelrevex.plugin.obtain_location;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.fence.GeoFence;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * The fields are shared by the script-facing methods, the permission result handler and the two
 * listener objects, so the listeners always read the callback currently stored rather than the one
 * passed when tracking began.
 */
public class LocationModule extends UniModule {

    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";  //背景通知
    /**
     * Fetched on first use in buildNotification and kept for later calls.
     */
    private NotificationManager notificationManager = null;
    /**
     * Set once the channel is registered, so later notifications on this instance skip creating it
     * again.
     */
    private boolean isCreateChannel = false;
    /**
     * Both texts are read from the options in startLocation and used only by buildNotification, so
     * they must be set before initLocationLatest runs.
     */
    private String notifyTip; //通知内容
    private String notifyTitle; //通知标题

    private static final String TAG = "LocationModule";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to choose which flow
     * resumes after the user answers; the two codes must stay distinct.
     */
    private static final int REQUEST_LOCATION_LATEST = 1234;
    private static final int REQUEST_LOCATION_ONCE = 1235;
    /**
     * Used as the request code when gotoNativePage opens RunPermissionActivity.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Holds the lock from pausePowerSleep until resumePowerSleep; null whenever no lock is held.
     */
    private PowerManager.WakeLock wakeLock = null;

    //初始化监听器
    private AMapLocationClient locationClient = null;
    /**
     * Built fresh on each successful initLocationLatest, because stop destroys the previous
     * client.
     */
    private AMapLocationClientOption locationOption = null;

    /**
     * Created on the first single-fix request and reused for every later one; only its option is
     * rebuilt.
     */
    private AMapLocationClient locationOnceClient = null;
    private AMapLocationClientOption locationOnceOption = null;

    /**
     * Written only by startLocation and read by both option builders, so a single fix taken after
     * startLocation uses the same interval.
     */
    protected int intervalTime;
    protected String locationOnceMode;

    /**
     * Kept across the asynchronous permission request so the result handler or the listener can
     * reply later; set to null after a permission denial, which silences the tracking listener.
     */
    protected UniJSCallback callback;
    /**
     * Cleared after any single-fix reply, so each getOnceLocation call is answered at most once.
     */
    protected UniJSCallback callbackOnce;

    /**
     * True only between a completed initLocationLatest and stopLocation.
     */
    protected boolean start;

    /**
     * Checks run in a fixed order and the first failure replies once with success false and
     * returns. For example, {intervalTime: 0, notifyTip: ""} fails on the interval and never
     * reaches the notifyTip check. Fields read before the failing check keep their new values. The
     * callback is stored only after all checks pass.
     */
    @UniJSMethod(uiThread = true)
    public void startLocation(JSONObject data, final UniJSCallback callback) {
        // A null or empty options object is rejected before any field is read.
        if (data == null || data.size()==0) {
            JSONObject res = new JSONObject();
            res.put("msg", "options参数不能为空");
            res.put("success", false);
            callback.invoke(res);
            return;
        }
        // Log files go under AppLog/<package name> on external storage; this is set before the
        // interval check, so it happens even when a later check fails.
        LogTool.setLogDirPath(new File(new File(Environment.getExternalStorageDirectory(), "AppLog"), mUniSDKInstance.getContext().getPackageName()).getAbsolutePath());
        // fastjson's getIntValue returns 0 for a missing key, so leaving intervalTime out fails
        // the check below.
        intervalTime = data.getIntValue("intervalTime");
        if (intervalTime <= 0){
            JSONObject res = new JSONObject();
            res.put("msg", "未避免定位不准确，定位间隔最好设置为30S以上");
            res.put("success", false);
            callback.invoke(res);
            return;
        }
        notifyTip = data.getString("notifyTip");
        if (TextUtils.isEmpty(notifyTip)){
            JSONObject res = new JSONObject();
            res.put("msg", "notifyTip不能为空！");
            res.put("success", false);
            callback.invoke(res);
            return;
        }
        notifyTitle = data.getString("notifyTitle");
        if (TextUtils.isEmpty(notifyTitle)){
            JSONObject res = new JSONObject();
            res.put("msg", "notifyTitle不能为空！");
            res.put("success", false);
            callback.invoke(res);
            return;
        }
        //回调先存储
        this.callback = callback;
        //回调先判断是否有申请权限（动态监听请求权限的结果）
        if (fetchPermission(REQUEST_LOCATION_LATEST)) {
            //进这里说明有申请的权限
            initLocationLatest();
        }
    }

    /**
     * Runs off the UI thread and returns its result directly instead of through a callback. Both
     * branches report success, so a second call simply answers that tracking has not started.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject stopLocation() {
        JSONObject res = new JSONObject();
        if (start) {
            // The client is torn down before the wake lock is released, and start is cleared last
            // so a later startLocation builds a new client.
            stop();
            resumePowerSleep();//恢复系统休眠
            res.put("success", true);
            res.put("msg", "关闭定位成功");
            start = false;
        } else {
            res.put("success", true);
            res.put("msg", "未开始定位");
        }
        return res;
    }

    /**
     * A null options object or a missing locationMode leaves the mode null, which
     * getOnceDefaultOption treats as high accuracy. Any earlier single-fix callback that has not
     * been answered is replaced here.
     */
    @UniJSMethod(uiThread = true)
    public void getOnceLocation(JSONObject data, UniJSCallback callback) {
        if (data != null) {
            locationOnceMode = data.getString("locationMode");
        } else {
            locationOnceMode = null;
        }
        callbackOnce = callback;
        if (fetchPermission(REQUEST_LOCATION_ONCE)) {
            //进这里说明有申请的权限
            initLocationOnce();
        }
    }

    /**
     * 停止定位
     */
    private void stop() {
        // Removes the foreground notification, stops updates and destroys the client, in that
        // order. After onDestroy the client is not reused; initLocationLatest always creates a new
        // one.
        locationClient.disableBackgroundLocation(true);
        locationClient.stopLocation();
        locationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
    }


    /**
     * 跳转定位权限授权页面《原生页面》
     */
    @JSMethod(uiThread = true)
    public void gotoNativePage() {
        // startActivityForResult needs an Activity, so nothing happens when the context is not
        // one.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), RunPermissionActivity.class);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * 判断是否缺少申请的权限
     * @param permissions 权限列表（就是申请的权限,是个数组可以单独写也可以多个权限一起写）
     * @return 返回true：缺少权限，返回false：权限都已授予
     */
    public boolean lacksPermission(String[] permissions) {
        // Below Android 6.0 permissions are granted at install, so the method returns false there.
        // On newer versions it returns true at the first permission not granted; an empty array
        // returns false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0及以上才需要动态权限
            for (String permission : permissions) {
                if (mWXSDKInstance.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { //判断权限是否已授予
                    return true;//返回true是缺少权限
                }
            }
        }
        return false;//返回false是权限都已授予
    }

    /**
     * 申请权限
     * @param code 申请权限请求码
     *
     * 申请结果在onRequestPermissionsResult中处理
     * @return 已有权限返回true，否则发起申请并返回false
     */
    public boolean fetchPermission(int code) {
        // All three permissions are requested together and all must be granted for either flow to
        // start.
        String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

        //判断是否有这个权限
        if (lacksPermission(permissions)) {
            //没有这个权限，发起申请
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), // 发起请求
                    permissions, // 权限列表
                    code); // 请求码
            return false;//返回false说明没有权限
        } else {
            //有这个权限
            return true;
        }
    }

    /**
     * 动态权限申请结果处理
     * @param requestCode  requestCode  请求码
     * @param permissions permissions  请求的权限集
     * @param grantResults grantResults 申请结果数组，里面都是int类型的整数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry sends one failure reply to the callback for that request code, clears
        // it and stops. If grantResults is empty the loop does nothing and the flow goes on to
        // start location as if every permission were granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            //判断申请的权限，有一个不同意就return
            if (result != PackageManager.PERMISSION_GRANTED) {
                //其中有一个没打开就提示申请！
                if (requestCode == REQUEST_LOCATION_LATEST){
                    if (callback != null) {
                        JSONObject res = new JSONObject();
                        res.put("msg", "请开启定位权限");
                        res.put("success", false);
                        callback.invoke(res);
                        callback = null;
                    }
                } else if (requestCode == REQUEST_LOCATION_ONCE){
                    if (callbackOnce != null) {
                        JSONObject res = new JSONObject();
                        res.put("msg", "请开启定位权限");
                        res.put("success", false);
                        callbackOnce.invoke(res);
                        callbackOnce = null;
                    }
                }
                // Returning here ensures only one failure reply, even when several permissions
                // were denied.
                return;
            }
        }
        //循环后执行到这个说明权限已经都申请了
        if (requestCode == REQUEST_LOCATION_LATEST){
            initLocationLatest();
        } else if (requestCode == REQUEST_LOCATION_ONCE) {
            initLocationOnce();
        }
    }

    // 监听地图定位
    @SneakyThrows
    private void initLocationLatest() {
        // A repeated startLocation while tracking ends here. The new callback was already stored,
        // so the running listener sends later fixes to it instead of to the old one.
        if (start) {
            return;
        }
        // Built on the application context rather than the page's context.
        locationClient = new AMapLocationClient(mUniSDKInstance.getContext().getApplicationContext()); //初始化客户端实列
        locationOption = getLatestDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationLatestListener);
        // 开启后台定位，显示常驻通知
        locationClient.enableBackgroundLocation(2001, buildNotification());
        LogTool.info("定位：完成监听器设置");
        // The wake lock is taken before updates begin and held until stopLocation.
        pausePowerSleep(); //申请唤醒
        start();
        // Set only after every step above succeeds; @SneakyThrows lets a checked exception from
        // the client constructor escape with start still false.
        start = true;
    }

    /** 单次获取定位 */
    @SneakyThrows
    private void initLocationOnce() {
        // The client is built only on the first call and then reused. The option is built on every
        // call, so it takes the locationMode and intervalTime current at that call.
        if (locationOnceClient == null){
            locationOnceClient = new AMapLocationClient(mUniSDKInstance.getContext().getApplicationContext()); //初始化客户端实列
        }
        // Rebuilt on every call so the current locationOnceMode and intervalTime take effect even
        // though the client is reused.
        locationOnceOption = getOnceDefaultOption();
        locationOnceClient.setLocationOption(locationOnceOption);
        locationOnceClient.setLocationListener(locationOnceListener);
        LogTool.info("定位：完成监听器设置(单次)");
        // The option marks this request as single-shot, and locationOnceListener answers and
        // clears callbackOnce on the first report.
        locationOnceClient.startLocation();
    }

    /**
     * Applies locationOption again and starts updates; it needs locationClient already built, so
     * it is only called from initLocationLatest.
     */
    private void start() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Tracking always uses high accuracy with GPS first and asks for continuous results. The
     * interval comes straight from intervalTime, e.g. 60000 gives setInterval(60000); the 30000
     * fallback applies only when intervalTime is 0, which startLocation rejects before tracking
     * begins.
     */
    private AMapLocationClientOption getLatestDefaultOption() {
        LogTool.info("定位：开始设置定位参数");
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        /*
         * 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
         * 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
         * 设置定位模式为AMapLocationMode.Device_Sensors，仅设备模式。
         */
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(true);
        mOption.setHttpTimeOut(5000);
        if (intervalTime != 0) {
            mOption.setInterval(intervalTime);
        } else {
            mOption.setInterval(30000);
        }
        mOption.setNeedAddress(false); //不需要地址解析
        mOption.setOnceLocation(false);    //连续定位
        mOption.setOnceLocationLatest(false); //设置是否返回最近3S定位结果（false表示不）
        // setLocationProtocol is static, so this setting applies to every client in the process,
        // the single-fix client included.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否开启传感器辅助功能
        mOption.setSensorEnable(false);
        //不允许模拟定位
        mOption.setMockEnable(false);
        //设置是否开启WIFI定位
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(false);
        mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        LogTool.info("定位：设置定位参数完成");
        return mOption;
    }

    /**
     * The mode matches case-insensitively: "battery_saving" selects Battery_Saving, while null or
     * any unmatched text such as "gps" falls back to high accuracy. GPS-first is set only in that
     * fallback branch.
     */
    private AMapLocationClientOption getOnceDefaultOption() {
        LogTool.info("定位：开始设置定位参数");
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        if ("Device_Sensors".equalsIgnoreCase(locationOnceMode)) {
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        } else if ("Battery_Saving".equalsIgnoreCase(locationOnceMode)) {
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        } else {
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mOption.setGpsFirst(true);
        }
        mOption.setHttpTimeOut(5000);
        // If startLocation never ran, intervalTime is still 0 and the interval becomes 30000.
        if (intervalTime != 0) {
            mOption.setInterval(intervalTime);
        } else {
            mOption.setInterval(30000);
        }
        mOption.setNeedAddress(false); //不需要地址解析
        mOption.setOnceLocation(true);    //设置为单次定位
        mOption.setOnceLocationLatest(true); //设置是否返回最近3S定位结果
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否开启传感器辅助功能
        mOption.setSensorEnable(false);
        //不允许模拟定位
        mOption.setMockEnable(false);
        //设置是否开启WIFI定位
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(false);
        mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        LogTool.info("定位：设置定位参数完成");
        return mOption;
    }

    //后台定位常驻通知
    private Notification buildNotification() {
        Notification.Builder builder = null;  //Notification使用
        // Android 8.0 and later require a channel for the notification; older versions build it
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) mUniSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The package name serves as the channel id, so every notification from this module
            // shares one channel.
            String channelId = mUniSDKInstance.getContext().getPackageName();
            if(!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                notificationChannel.setLightColor(Color.GREEN); //设置通知灯的颜色
                notificationChannel.setShowBadge(false); //设置是否显示角标
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(mUniSDKInstance.getContext().getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(mUniSDKInstance.getContext().getApplicationContext());
        }
        // The content intent opens the app's launch activity when the notification is tapped.
        Intent nfIntent = mUniSDKInstance.getContext().getPackageManager().getLaunchIntentForPackage(mUniSDKInstance.getContext().getPackageName());
        builder.setContentIntent(PendingIntent.getActivity(mUniSDKInstance.getContext(), 0, nfIntent, 0))
                .setSmallIcon(AndroidHelper.getAppIconId(mUniSDKInstance.getContext()))
                .setContentTitle(notifyTitle)
                .setContentText(notifyTip)
                .setColor(Color.parseColor("#FEDA26")) // 配置“小图标”icon背景色
                .setTicker("定位中")
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // FLAG_ONGOING_EVENT stops the user from swiping the tracking notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    // 监听地图定位
    private AMapLocationListener locationLatestListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation location) {

            // A null callback, such as after a permission denial, drops the report without any
            // reply.
            if (callback == null){
                return;
            }

            if (location != null) {
                //定位成功回调信息，设置相关消息
                Long timestamp = System.currentTimeMillis();
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                    JSONObject content = new JSONObject();
                    content.put("longitude", location.getLongitude());
                    content.put("latitude", location.getLatitude());
                    content.put("address", location.getAddress());
                    content.put("timestamp", timestamp);
                    content.put("accuracy", location.getAccuracy());
                    content.put("locationType", getLocationTypeString(location.getLocationType()));
                    content.put("provider", location.getProvider()); //定位提供者
                    content.put("speed", location.getSpeed());
                    content.put("satellites", location.getSatellites()); //定位卫星数
                    content.put("gpsAccuracyStatus", getGpsAccuracyStatusString(location.getGpsAccuracyStatus()));
                    content.put("altitude", location.getAltitude());
                    content.put("country", location.getCountry());
                    content.put("province", location.getProvince());
                    content.put("city", location.getCity());
                    content.put("cityCode", location.getCityCode());
                    content.put("district", location.getDistrict());
                    content.put("adCode", location.getAdCode());
                    content.put("networkType", location.getLocationQualityReport().getNetworkType());

                    LogTool.info("定位成功，未执行上传, content = " + JSON.toJSONString(content));
                    JSONObject res = new JSONObject();
                    res.put("success", true);
                    res.put("msg", "返回定位信息");
                    res.put("location", true);
                    res.put("data", content);
                    callback.invokeAndKeepAlive(res);
                } else {
                    // The text combines the numeric error code with the description from
                    // getLocationStatusString, so an unlisted code reads as 未知错误 after its number.
                    String content = String.format(Locale.CHINA, "定位失败，错误[%1$d]：%2$s", location.getErrorCode(), getLocationStatusString(location.getErrorCode()));
                    LogTool.info(content);
                    JSONObject res = new JSONObject();
                    res.put("success", true);
                    res.put("msg", "返回定位信息");
                    res.put("location", false);
                    res.put("data", content);
                    callback.invokeAndKeepAlive(res);
                }
            } else {
                LogTool.info("定位失败，location为空！");
                JSONObject res = new JSONObject();
                res.put("success", true);
                res.put("msg", "返回定位信息");
                res.put("location", false);
                res.put("data", "定位失败，location为空！");
                callback.invokeAndKeepAlive(res);
            }
        }
    };

    // 监听地图定位（单次）
    private AMapLocationListener locationOnceListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Also drops reports that arrive after the first one has been answered.
            if (callbackOnce == null){
                return;
            }
            if (location != null) {
                //定位成功回调信息，设置相关消息
                Long timestamp = System.currentTimeMillis();
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                    JSONObject content = new JSONObject();
                    content.put("longitude", location.getLongitude());
                    content.put("latitude", location.getLatitude());
                    content.put("address", location.getAddress());
                    content.put("timestamp", timestamp);
                    content.put("accuracy", location.getAccuracy());
                    content.put("locationType", getLocationTypeString(location.getLocationType()));
                    content.put("provider", location.getProvider()); //定位提供者
                    content.put("speed", location.getSpeed());
                    content.put("satellites", location.getSatellites()); //定位卫星数
                    content.put("gpsAccuracyStatus", getGpsAccuracyStatusString(location.getGpsAccuracyStatus()));
                    content.put("altitude", location.getAltitude());
                    content.put("country", location.getCountry());
                    content.put("province", location.getProvince());
                    content.put("city", location.getCity());
                    content.put("cityCode", location.getCityCode());
                    content.put("district", location.getDistrict());
                    content.put("adCode", location.getAdCode());
                    content.put("networkType", location.getLocationQualityReport().getNetworkType());

                    LogTool.info("定位成功，未执行上传, content = " + JSON.toJSONString(content));
                    JSONObject res = new JSONObject();
                    res.put("success", true);
                    res.put("msg", "返回定位信息");
                    res.put("location", true);
                    res.put("data", content);
                    callbackOnce.invoke(res);
                    callbackOnce = null;
                } else {
                    String content = String.format(Locale.CHINA, "定位失败，错误[%1$d]：%2$s", location.getErrorCode(), getLocationStatusString(location.getErrorCode()));
                    LogTool.info(content);
                    JSONObject res = new JSONObject();
                    res.put("success", true);
                    res.put("msg", "返回定位信息");
                    res.put("location", false);
                    res.put("data", content);
                    callbackOnce.invoke(res);
                    callbackOnce = null;
                }
            } else {
                LogTool.info("定位失败，location为空！");
                JSONObject res = new JSONObject();
                res.put("success", true);
                res.put("msg", "返回定位信息");
                res.put("location", false);
                res.put("data", "定位失败，location为空！");
                callbackOnce.invoke(res);
                callbackOnce = null;
            }
        }
    };

    /** 将获取的 gpsAccuracy 状态码装换为文字描述 */
    protected static String getGpsAccuracyStatusString(int status) {
        switch (status) {
            case AMapLocation.GPS_ACCURACY_BAD:
                return "弱";
            case AMapLocation.GPS_ACCURACY_GOOD:
                return "强";
            case AMapLocation.GPS_ACCURACY_UNKNOWN:
                return "未知";
            default:
                return String.format(Locale.CHINA, "错误[%1$d]", status);
        }
    }

    /**
     * A partial wake lock keeps the CPU running while the screen is off. It is acquired with no
     * timeout, so it stays held until resumePowerSleep releases it.
     */
    protected void pausePowerSleep() {
        LogTool.info("KeepAliveService pausePowerSleep:");
        PowerManager powerManager = (PowerManager)mUniSDKInstance.getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }
    }

    /**
     * Clearing the field after release makes a second call do nothing.
     */
    protected void resumePowerSleep() {
        LogTool.info("KeepAliveService resumePowerSleep:");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    //定位错误码转换为文字描述
    private String getLocationStatusString(int status){
        String ss;
        switch (status) {
            case AMapLocation.ERROR_CODE_INVALID_PARAMETER:
                ss = "一些重要参数为空，如context；";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_WIFI_INFO:
                ss = "定位失败，由于仅扫描到单个wifi，且没有基站信息。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_LOCATION_PARAMETER:
                ss = "获取到的请求参数为空，可能获取过程中出现异常。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_CONNECTION:
                ss = "请求服务器过程中的异常，多为网络情况差，链路不通导致";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_PARSER:
                ss = "请求被恶意劫持，定位结果解析失败。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_LOCATION:
                ss = "定位服务返回定位失败。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_AUTH:
                ss = "KEY鉴权失败。";
                break;
            case AMapLocation.ERROR_CODE_UNKNOWN:
                ss = "Android exception常规错误";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_INIT:
                ss = "定位初始化时出现异常。";
                break;
            case AMapLocation.ERROR_CODE_SERVICE_FAIL:
                ss = "定位客户端启动失败。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_CELL:
                ss = "定位时的基站信息错误。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION:
                ss = "缺少定位权限。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP:
                ss = "定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES:
                ss = "GPS 定位失败，由于设备当前 GPS 状态差。";
                break;
            case AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION:
                ss = "定位结果被模拟导致定位失败";
                break;

            case GeoFence.ERROR_NO_VALIDFENCE:
                ss = "当前POI检索条件、行政区划检索条件下，无可用地理围栏";
                break;

            case AMapLocation.ERROR_CODE_AIRPLANEMODE_WIFIOFF:
                ss = "定位失败，由于手机WIFI功能被关闭同时设置为飞行模式";
                break;
            case AMapLocation.ERROR_CODE_NOCGI_WIFIOFF:
                ss = "定位失败，由于手机没插sim卡且WIFI功能被关闭";
                break;
            default:
                ss = "未知错误";
                break;
        }
        return ss;
    }

    /** 将定位类型转换为文字描述 */
    protected static String getLocationTypeString(int locationType) {
        switch (locationType) {
            case AMapLocation.LOCATION_TYPE_GPS:
                return "GPS定位结果";
            case AMapLocation.LOCATION_TYPE_SAME_REQ:
                return "前次定位结果";
            case AMapLocation.LOCATION_TYPE_OFFLINE:
                return "离线定位结果";
            case AMapLocation.LOCATION_TYPE_WIFI:
                return "Wifi定位结果";
            case AMapLocation.LOCATION_TYPE_CELL:
                return "基站定位结果";
            case AMapLocation.LOCATION_TYPE_FIX_CACHE:
                return "缓存定位结果";
            case AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE:
                return "最后位置缓存";
            case 0:
                return "定位失败";
            default:
                return "错误";
        }
    }
}
