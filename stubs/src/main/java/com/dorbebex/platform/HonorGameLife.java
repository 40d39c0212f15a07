/* Stand-in for the HonorSDK platform: hears the game activity's lifecycle. */
package com.dorbebex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HonorGameLife {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        HonorSDK.log("gameLife.onCreate");
    }

    public void onStart(Activity activity) {
        HonorSDK.log("gameLife.onStart");
    }

    public void onRestart(Activity activity) {
        HonorSDK.log("gameLife.onRestart");
    }

    public void onResume(Activity activity) {
        HonorSDK.log("gameLife.onResume");
    }

    public void onPause(Activity activity) {
        HonorSDK.log("gameLife.onPause");
    }

    public void onStop(Activity activity) {
        HonorSDK.log("gameLife.onStop");
    }

    public void onDestroy(Activity activity) {
        HonorSDK.log("gameLife.onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        HonorSDK.log("gameLife.onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HonorSDK.log("gameLife.onActivityResult " + requestCode + "," + resultCode);
    }
}
