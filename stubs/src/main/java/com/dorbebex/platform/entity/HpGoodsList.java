/* Stand-in for the HonorSDK platform: the goods on sale; the stand-in has none. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class HpGoodsList extends Result {
}
