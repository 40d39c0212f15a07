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

    /** The messages Unity received, each "object.method: json". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
