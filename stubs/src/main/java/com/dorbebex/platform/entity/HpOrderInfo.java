/* Stand-in for the HonorSDK platform: an order to pay for, filled from the JSON that the game gives. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.parser.IJsonParse;

public class HpOrderInfo implements IJsonParse {
    public String cpOrderId;
    public String productId;
    public String productName;
    public int amount;
    public String serverId;
    public String extra;
}
