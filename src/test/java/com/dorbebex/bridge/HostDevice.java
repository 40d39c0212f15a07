package com.dorbebex.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dorbebex.bridge.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The device's part under Robolectric: mounted storage with 400 KiB free, and the download service bound. */
public final class HostDevice {

    /** Free blocks of 4096 bytes on the mounted storage: 400 KiB. */
    public static final int AVAILABLE_BLOCKS = 100;

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, AVAILABLE_BLOCKS, AVAILABLE_BLOCKS);
        Intent intent = new Intent(app, DownloadService.class);
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DownloadService.class), service.onBind(intent));
    }

    /** Runs the main looper until quietMillis pass with nothing new logged. */
    public static void settle(long quietMillis) throws InterruptedException {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            shadowOf(Looper.getMainLooper()).idle();
            int logged = ShadowLog.getLogs().size();
            if (logged != seen) {
                seen = logged;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }

    /** The messages Unity received, each {"head": …, "body": …}. */
    public static List<JSONObject> unityMessages() throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2)));
        }
        return messages;
    }

    /** The heads Unity received, in order. */
    public static List<String> heads() throws JSONException {
        List<String> heads = new ArrayList<>();
        for (JSONObject message : unityMessages()) {
            heads.add(message.getString("head"));
        }
        return heads;
    }

    /** The body of the first message under head that contains fragment, waiting up to ten seconds for it. */
    public static String await(String head, String fragment) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject message : unityMessages()) {
                if (message.getString("head").equals(head) && message.getString("body").contains(fragment)) {
                    return message.getString("body");
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + head + " with " + fragment + ": " + unityMessages());
    }

    /** What the platform stand-in was asked to do, in order. */
    public static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HonorSDK")) {
            if (item.msg.matches("(?s)(api|tool|expand|gameLife)\\..*")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }
}
