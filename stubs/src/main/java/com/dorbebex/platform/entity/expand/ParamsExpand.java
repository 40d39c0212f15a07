/* Stand-in for the HonorSDK platform: a platform function's name and parameters. */
package com.dorbebex.platform.entity.expand;

import org.json.JSONObject;

public class ParamsExpand {
    private String functionName;
    private JSONObject params;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }
}
