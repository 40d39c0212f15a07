/* Stand-in for the HonorSDK platform: a receiver of Wi-Fi changes; the bridge declares it and never uses it. */
package com.dorbebex.platform.compnent;

public class WifiStateReceiver {
}
