/* Stand-in for the HonorSDK platform: the outcome of init, with the game's custom parameters. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;
import org.json.JSONObject;

public class ResultInit extends Result {
    private final CustomParams customParams = new CustomParams();

    public CustomParams getCustomParams() {
        return customParams;
    }

    public static class CustomParams {
        private final JSONObject params = new JSONObject();

        public String toJsonString() {
            return params.toString();
        }
    }
}
