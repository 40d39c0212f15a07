/* Stand-in for the HonorSDK platform: the notices; the stand-in has none. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class HpNoticeList extends Result {
}
