/* Stand-in for the HonorSDK platform: the dynamic update's details. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultGetDynamic extends Result {
}
