/* Stand-in for the HonorSDK platform: the outcome of a video recording. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultVideoRecord extends Result {
}
