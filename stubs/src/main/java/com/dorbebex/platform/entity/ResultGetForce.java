/* Stand-in for the HonorSDK platform: the forced update's details. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultGetForce extends Result {
}
