/* Stand-in for the HonorSDK platform: the outcome of downloading an update. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultDownload extends Result {
}
