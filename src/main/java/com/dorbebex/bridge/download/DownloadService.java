/*
 * Android service whose binder is a DownloadServiceImpl built once in onCreate from the base
 * context. Each bind returns that same object.
 */
package com.dorbebex.bridge.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

    private DownloadServiceImpl downloadServiceImpl;

    @Override
    public IBinder onBind(Intent intent) {
        return downloadServiceImpl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downloadServiceImpl == null) {
            downloadServiceImpl = new DownloadServiceImpl(getBaseContext());
        }
    }
}
