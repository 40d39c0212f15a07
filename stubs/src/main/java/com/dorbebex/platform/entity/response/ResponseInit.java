/* Stand-in for the HonorSDK platform: init's answer from the platform's server, with the game's update source. */
package com.dorbebex.platform.entity.response;

public class ResponseInit {
    private final UpdateInfo update;

    public ResponseInit(UpdateInfo update) {
        this.update = update;
    }

    public UpdateInfo getUpdate() {
        return update;
    }

    public static class UpdateInfo {
        private final int type;
        private final String address;

        public UpdateInfo(int type, String address) {
            this.type = type;
            this.address = address;
        }

        public int getType() {
            return type;
        }

        public String getAddress() {
            return address;
        }
    }
}
