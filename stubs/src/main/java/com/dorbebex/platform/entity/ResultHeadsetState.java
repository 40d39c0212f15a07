/* Stand-in for the HonorSDK platform: whether a headset is plugged in. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultHeadsetState extends Result {
    private boolean headsetState;

    public ResultHeadsetState(boolean headsetState) {
        this.headsetState = headsetState;
    }

    public boolean getHeadsetState() {
        return headsetState;
    }
}
