/* Stand-in for the HonorSDK platform: a request to bind the account. */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.ResultBind;

public class BridgeBind {
    private final Callback<ResultBind> callback;

    public BridgeBind(Callback<ResultBind> callback) {
        this.callback = callback;
    }

    public Callback<ResultBind> getCallback() {
        return callback;
    }
}
