/* Stand-in for the HonorSDK platform: the game's servers; the stand-in has none. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class HpServerList extends Result {
}
