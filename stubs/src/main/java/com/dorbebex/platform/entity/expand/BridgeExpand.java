/* Stand-in for the HonorSDK platform: a call of a platform function by name. */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.common.callback.Callback;

public class BridgeExpand {
    private final ParamsExpand params;
    private final Callback<ResultExpand> callback;

    public BridgeExpand(ParamsExpand params, Callback<ResultExpand> callback) {
        this.params = params;
        this.callback = callback;
    }

    public ParamsExpand getParams() {
        return params;
    }

    public Callback<ResultExpand> getCallback() {
        return callback;
    }
}
