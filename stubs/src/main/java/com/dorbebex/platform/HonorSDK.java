/*
 * Stand-in for the HonorSDK platform (sign-in, billing and the platform's servers). Each call is
 * logged through HpLog; a call that takes a callback answers at once.
 */
package com.dorbebex.platform;

import com.dorbebex.common.entity.Result;
import com.dorbebex.platform.utils.HpLog;

public class HonorSDK {
    private static final HonorApi API = new HonorApi();
    private static final HonorTool TOOL = new HonorTool();
    private static final HonorExpand EXPAND = new HonorExpand();
    private static final HonorGameLife GAME_LIFE = new HonorGameLife();

    public static HonorApi api() {
        return API;
    }

    public static HonorTool tool() {
        return TOOL;
    }

    public static HonorExpand expand() {
        return EXPAND;
    }

    public static HonorGameLife gameLife() {
        return GAME_LIFE;
    }

    static void log(String call) {
        HpLog.getLog().d("HonorSDK", call);
    }

    static <T extends Result> T success(T result) {
        result.success(true);
        return result;
    }
}
