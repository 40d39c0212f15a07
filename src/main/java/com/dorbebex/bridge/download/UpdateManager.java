/*
 * Bridges resource downloading to a bound service and hands results back through one registered
 * callback. download binds DownloadService on first use, gives it the shared handler, URL root and
 * resource directory, then forwards each batch of parallel arrays; later batches go straight to
 * the held service until it disconnects. The service posts Messages to the static handler, which
 * turns them into ResultDownload objects for the callback or forwards error text to the SDK log.
 * CRC lookups and clears go to DataBaseManager, and recycle releases the binding when the owning
 * context ends.
 */
package com.dorbebex.bridge.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.parser.IJsonParse;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.platform.HonorSDK;

import java.io.File;

public class UpdateManager {
    /**
     * Storage figures in bytes, turned into JSON by toString through JsonParser; both stay 0 when
     * external storage is not mounted.
     */
    public static class DiskInfo implements IJsonParse {
        public long totalSize;
        public long availSize;

        @Override
        public String toString() {
            return JsonParser.toJson(this).toString();
        }
    }


    /**
     * Multiplies StatFs block size by the total and available block counts. The values sit in long
     * locals, so the product is computed in 64 bits: 4096-byte blocks times 30,000,000 blocks
     * gives 122,880,000,000, past the int range.
     */
    public static DiskInfo getDiskInfo() {
        DiskInfo diskInfo = new DiskInfo();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            diskInfo.totalSize = blockSize * blockCount;
            diskInfo.availSize = blockSize * availCount;
        }
        return diskInfo;
    }

    public static String getAllResCrc(Context context) {
        return DataBaseManager.getInstance(context).queryAllCrc();
    }

    public static void clearAllCrc(Context context) {
        DataBaseManager.getInstance(context).clearAllCrc();
    }

    public static void clearCrc(Context context, String[] filenames) {
        DataBaseManager.getInstance(context).clearCrc(filenames);
    }

    public static long getResCrc(Context context, String filename) {
        return DataBaseManager.getInstance(context).queryCrc(filename);
    }

    /**
     * Message codes shared with the service: on WHAT_SUCCESS arg1 is the downloaded size, on
     * WHAT_FAILED arg1 is an error code and obj the message, arg2 carries the sequence id in both,
     * and REPORT_ERROR carries log text in obj.
     */
    public static int WHAT_SUCCESS = 1;
    public static int WHAT_FAILED = 0;
    public static int REPORT_ERROR = 3;
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Error reports are handled before the callback check, so they reach the SDK log even
            // with no listener registered.
            if (msg.what == REPORT_ERROR) {
                String content = (String) msg.obj;
                HonorSDK.tool().reportLog(null, content, "honor_dynamic", null);
                return;
            }
            if (mDownloadCallback == null) {
                return;
            }
            ResultDownload resultDownload = new ResultDownload();
            resultDownload.setSeqId(msg.arg2);
            if (msg.what == WHAT_SUCCESS) {
                resultDownload.success(true);
                resultDownload.setDownloadSize(msg.arg1);
            } else if (msg.what == WHAT_FAILED) {
                resultDownload.success(false);
                resultDownload.setCode(msg.arg1 + "");
                resultDownload.setMessage(msg.obj + "");
            }
            // A message with any other what value still reaches the callback, with only its
            // sequence id set.
            mDownloadCallback.onFinish(resultDownload);
        }
    };
    private static Callback<ResultDownload> mDownloadCallback;

    /**
     * Holds a single listener; registering again replaces the previous one, and results are
     * dropped while none is set.
     */
    public static void registerDownloadCallback(Callback<ResultDownload> callback) {
        mDownloadCallback = callback;
    }


    /**
     * Set when the bound service connects and cleared on disconnect; while null, download binds
     * again.
     */
    static DownloadServiceImpl downloadServiceImpl;
    static ServiceConnection connection;

    public static void download(final Context context, final String urlRoot, final int[] seqIds,
                                final String[] paths, final int[] offsets, final int[] lengths,
                                final long[] crcs, final int[] fileIds) {
        // Until a connection arrives, each call creates and binds its own connection whose closure
        // keeps that call's arrays, so no batch is lost while binding is pending.
        if (downloadServiceImpl == null) {
            connection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    downloadServiceImpl = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    downloadServiceImpl = (DownloadServiceImpl) service;
                    // init must run before the first download so the service has the handler, URL
                    // root and target directory.
                    downloadServiceImpl.init(handler, urlRoot, getResFilePath(context));
                    downloadServiceImpl.download(seqIds, paths, offsets, lengths, crcs, fileIds);
                    // A later call made before this one connected bound again and holds the
                    // service, so this binding is released.
                    if (connection != this) {
                        context.unbindService(this);
                    }
                }
            };

            Intent intent = new Intent(context, DownloadService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            downloadServiceImpl.download(seqIds, paths, offsets, lengths, crcs, fileIds);
        }
    }

    /**
     * Resources live in a HonorGame folder inside the app's external files directory; the same
     * path is given to the service in init.
     */
    public static String getResFilePath(Context context) {
        return context.getExternalFilesDir("HonorGame").getAbsolutePath();
    }

    public static void pauseDownload() {
        // Pause and resume do nothing before the service has connected.
        if (downloadServiceImpl != null) {
            downloadServiceImpl.pauseDownload();
        }
    }

    public static void resumeDownload() {
        if (downloadServiceImpl != null) {
            downloadServiceImpl.resumeDownload();
        }
    }

    /**
     * Unbinds only the latest connection and forgets it, so a repeated call does nothing.
     */
    public static void recycle(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }
}
