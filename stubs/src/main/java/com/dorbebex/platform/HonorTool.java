/*
 * Stand-in for the HonorSDK platform's device tools: device facts read from Android, notifications
 * and the clipboard. Log reports, uploads, pushes and recordings are only logged; there is no
 * translation service.
 */
package com.dorbebex.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.BatteryInfo;
import com.dorbebex.common.entity.HardwareInfo;
import com.dorbebex.common.entity.MemoryInfo;
import com.dorbebex.common.entity.NotchScreenInfo;
import com.dorbebex.common.entity.Result;
import com.dorbebex.platform.compnent.NetStateInfo;
import com.dorbebex.platform.entity.ResultHeadsetState;
import com.dorbebex.platform.entity.ResultTranslate;
import com.dorbebex.platform.entity.ResultVideoRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class HonorTool {
    private static final String CHANNEL = "honor_game";

    /** The package name and version, as JSON. */
    public JSONObject getAppInfo(Activity activity) {
        HonorSDK.log("tool.getAppInfo");
        JSONObject json = new JSONObject();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            json.put("packageName", info.packageName);
            json.put("versionName", info.versionName);
            json.put("versionCode", info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            HonorSDK.log("tool.getAppInfo " + e);
        }
        return json;
    }

    public String getCountry(Activity activity) {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public MemoryInfo getMemory(Activity activity) {
        HonorSDK.log("tool.getMemory");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        MemoryInfo result = HonorSDK.success(new MemoryInfo());
        result.totalMem = info.totalMem;
        result.availMem = info.availMem;
        result.lowMemory = info.lowMemory;
        return result;
    }

    public void getBattery(Activity activity, Callback<BatteryInfo> callback) {
        HonorSDK.log("tool.getBattery");
        BatteryManager manager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        BatteryInfo result = HonorSDK.success(new BatteryInfo());
        result.level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        result.charging = manager.isCharging();
        callback.onFinish(result);
    }

    public void getHardwareInfo(Activity activity, Callback<HardwareInfo> callback) {
        HonorSDK.log("tool.getHardwareInfo");
        HardwareInfo result = HonorSDK.success(new HardwareInfo());
        result.brand = Build.BRAND;
        result.model = Build.MODEL;
        result.hardware = Build.HARDWARE;
        result.cpuAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        result.sdkInt = Build.VERSION.SDK_INT;
        callback.onFinish(result);
    }

    public NetStateInfo getNetStateInfo(Activity activity) {
        HonorSDK.log("tool.getNetStateInfo");
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        NetStateInfo result = HonorSDK.success(new NetStateInfo());
        result.connected = info != null && info.isConnected();
        result.type = info == null ? "NONE" : info.getTypeName();
        return result;
    }

    /** Answers with the current state. */
    public void getNetStateInfo(Activity activity, Callback<NetStateInfo> callback) {
        callback.onFinish(getNetStateInfo(activity));
    }

    public void getHeadsetState(Activity activity, boolean notifyWhenChanged, Callback<ResultHeadsetState> callback) {
        HonorSDK.log("tool.getHeadsetState notify=" + notifyWhenChanged);
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        callback.onFinish(HonorSDK.success(new ResultHeadsetState(manager.isWiredHeadsetOn())));
    }

    public void getNotchScreenInfo(Activity activity, Callback<NotchScreenInfo> callback) {
        HonorSDK.log("tool.getNotchScreenInfo");
        callback.onFinish(HonorSDK.success(new NotchScreenInfo()));
    }

    /** Posts the notification under its id; time is when it is due, in seconds from now. */
    public void pushNotification(Activity activity, String content, int time, int id) {
        HonorSDK.log("tool.pushNotification " + id);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new Notification.Builder(activity, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentText(content)
                .setWhen(System.currentTimeMillis() + time * 1000L)
                .build());
    }

    public void cleanNotification(Activity activity, int id) {
        HonorSDK.log("tool.cleanNotification " + id);
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public void cleanAllNotification(Activity activity) {
        HonorSDK.log("tool.cleanAllNotification");
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void setClipboard(Activity activity, String content) {
        HonorSDK.log("tool.setClipboard");
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", content));
    }

    /** No translation service: always fails. */
    public void translate(Activity activity, String srcContent, String targetLan, Callback<ResultTranslate> callback) {
        HonorSDK.log("tool.translate " + targetLan);
        ResultTranslate result = new ResultTranslate();
        result.setMessage("no translation service");
        callback.onFinish(result);
    }

    public void getABTestVer(Callback<Integer> callback) {
        HonorSDK.log("tool.getABTestVer");
        callback.onFinish(0);
    }

    public void reportLog(Activity activity, String content, String type, Callback<Result> callback) {
        HonorSDK.log("tool.reportLog type=" + type + " " + content);
    }

    public void uploadGameStep(String step, String type) {
        HonorSDK.log("tool.uploadGameStep " + step + "," + type);
    }

    public void udpPush(Activity activity, String ip, String port, String userId) {
        HonorSDK.log("tool.udpPush " + ip + ":" + port + "," + userId);
    }

    public void startRecordVideo(Activity activity, String serverURL, int bit, long recordMaxTime) {
        HonorSDK.log("tool.startRecordVideo " + serverURL + "," + bit + "," + recordMaxTime);
    }

    public void stopRecordVideo(Activity activity, Callback<ResultVideoRecord> callback) {
        HonorSDK.log("tool.stopRecordVideo");
        callback.onFinish(HonorSDK.success(new ResultVideoRecord()));
    }

    public void playRecordVideo(Activity activity, String videoUrl, Callback<Result> callback) {
        HonorSDK.log("tool.playRecordVideo " + videoUrl);
        callback.onFinish(HonorSDK.success(new Result()));
    }
}
