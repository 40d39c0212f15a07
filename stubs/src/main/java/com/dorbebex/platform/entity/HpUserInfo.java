/* Stand-in for the HonorSDK platform: the signed-in user. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class HpUserInfo extends Result {
    private String userId;
    private String accessToken;

    public HpUserInfo(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
