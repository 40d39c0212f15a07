/* Stand-in for the HonorSDK platform: the outcome of a payment. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class HpPaymentInfo extends Result {
    public String orderId;
}
