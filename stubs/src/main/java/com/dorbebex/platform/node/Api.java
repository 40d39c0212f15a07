/* Stand-in for the HonorSDK platform: names one of the platform's APIs by number. */
package com.dorbebex.platform.node;

public class Api {
    private final int id;

    private Api(int id) {
        this.id = id;
    }

    public static Api create(int id) {
        return new Api(id);
    }
}
