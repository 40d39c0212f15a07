/* Stand-in for the HonorSDK platform: a translated text. */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultTranslate extends Result {
    private String targetContent;

    public String getTargetContent() {
        return targetContent;
    }
}
