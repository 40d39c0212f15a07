/* Stand-in for the HonorSDK platform: the platform's log, written to android.util.Log. */
package com.dorbebex.platform.utils;

import android.util.Log;

public class HpLog {
    private static final String TAG = "HonorSDK";
    private static final HpLog LOG = new HpLog();

    public static HpLog getLog() {
        return LOG;
    }

    public void d(String msg) {
        d(TAG, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
