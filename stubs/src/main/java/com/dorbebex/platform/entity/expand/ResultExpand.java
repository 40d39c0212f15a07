/* Stand-in for the HonorSDK platform: a platform function's answer. */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.common.entity.Result;
import org.json.JSONObject;

public class ResultExpand extends Result {
    private JSONObject originResult;

    public ResultExpand(JSONObject originResult) {
        this.originResult = originResult;
    }

    public JSONObject getOriginResult() {
        return originResult;
    }
}
