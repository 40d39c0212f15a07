/* Stand-in for the HonorSDK platform: the outcome of binding an account. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultBind extends Result {
}
