/* Stand-in for the HonorSDK platform: the network state: connected or not, and its type. */
package com.dorbebex.platform.compnent;

import com.dorbebex.common.entity.Result;

public class NetStateInfo extends Result {
    public boolean connected;
    public String type;
}
