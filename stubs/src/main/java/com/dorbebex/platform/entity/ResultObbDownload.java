/* Stand-in for the HonorSDK platform: an OBB download's progress or state change. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultObbDownload extends Result {
    private boolean stateChanged;
    private String state;
    private long totalSize;
    private long currentSize;

    public boolean isStateChanged() {
        return stateChanged;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }
}
